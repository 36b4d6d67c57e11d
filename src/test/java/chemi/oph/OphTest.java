/*
 * Drives the plug-in end to end through the Server class. Each test gets a fresh temporary folder
 * and loads the plug-in from the test class path by its plugin.yml. It joins alice with only
 * oph.use and admin with all four oph permissions. Tests then run command lines, clicks and chat
 * lines as those players and check what each was sent through said, which empties the player's
 * list, so each assertion sees only output since the last call. Saving is checked by reading
 * config.yml as text, or by disabling and loading again on the same folder.
 */
package chemi.oph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads the plug-in as the console does, in a data folder of its own, and acts as players. */
public class OphTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Server server;
	JavaPlugin plugin;
	Player alice;
	Player admin;

	@Before
	public void enable() throws Exception {
		start();
		alice = server.join("alice", "oph.use");
		admin = server.join("admin", "oph.use", "oph.requests", "oph.read", "oph.mark");
	}

	void start() throws Exception {
		// Each new Server makes itself the one Bukkit returns, so after a restart the plug-in's
		// static Bukkit calls reach the new server; with a null console, output is kept only in
		// each player's messages list.
		server = new Server(folder.getRoot(), null);
		// load reads plugin.yml from this class loader, maps each command label and alias to the
		// plug-in, then calls onEnable before returning it.
		plugin = server.load(getClass().getClassLoader());
	}

	File config() {
		return new File(folder.getRoot(), "OPHelp/config.yml");
	}

	String configText() throws Exception {
		return new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
	}

	/** Disables the plug-in, writes these settings into its config.yml and enables it again. */
	void restartWith(boolean useGui, boolean sendToAdmins) throws Exception {
		// The file written below holds only the Settings section, so any requests saved before a
		// restart with new settings are dropped.
		server.disable();
		String settings = "Settings:\n  UseGUI: " + useGui + "\n  SendToAdmins: " + sendToAdmins + "\n";
		Files.write(config().toPath(), settings.getBytes(StandardCharsets.UTF_8));
		// start makes a new Server with no players online, so tests that restart must join their
		// players again, such as bob.
		start();
	}

	/** What p was sent since the last call, colours stripped, a line each. */
	static String said(Player p) {
		String text = ChatColor.stripColor(String.join("\n", p.messages));
		p.messages.clear();
		return text;
	}

	void run(Player p, String commandLine) {
		// dispatchCommand refuses any thread but the one that made the server; here the test
		// thread made it in enable, so commands run directly.
		server.dispatchCommand(p, commandLine);
	}

	void request(Player p) {
		// Five words after the label, the fewest the plug-in accepts: the four-word line in
		// wrongInputIsRefused is refused as too short.
		run(p, "oph request please help me near spawn");
	}

	@Test
	public void enableWritesSettingsAndRegistersListenersOnlyWithGui() throws Exception {
		String yaml = configText();
		assertTrue(yaml.contains("UseGUI: true") && yaml.contains("SendToAdmins: true"));
		// With the settings written on first enable, two handlers are registered. After a restart
		// with UseGUI false, none are, and oph gui is answered as an invalid command without
		// opening an inventory.
		assertEquals(2, server.getPluginManager().getHandlerCount());

		restartWith(false, true);
		Player bob = server.join("bob", "oph.use");
		assertEquals(0, server.getPluginManager().getHandlerCount());
		run(bob, "oph gui");
		assertTrue(said(bob).contains("Invalid command!"));
		assertEquals(null, bob.getOpenInventory());
	}

	@Test
	public void requestIsSavedAndAdminsAreTold() throws Exception {
		run(alice, "oph request my house was griefed near spawn");
		// The first request in an empty store gets ID 1.
		assertEquals("[OPHelp] Your request was succesfuly sent, Request ID: 1", said(alice));
		assertEquals("[OPHelp] alice Just created a request!", said(admin));
		String yaml = configText();
		assertTrue(yaml.contains("Player: alice") && yaml.contains("my house was griefed near spawn") && yaml.contains("Status: UNSOLVED"));
	}

	@Test
	public void adminsAreNotToldWhenSendToAdminsIsOff() throws Exception {
		restartWith(true, false);
		Player bob = server.join("bob", "oph.use");
		Player reader = server.join("reader", "oph.read");
		request(bob);
		assertTrue(said(bob).contains("Request ID: 1"));
		// reader holds oph.read yet is told nothing once SendToAdmins is false.
		assertEquals("", said(reader));
	}

	@Test
	public void checkTellsStatusOrNoRequest() {
		run(alice, "oph check");
		assertEquals("[OPHelp] You currently don't have an active request!", said(alice));
		request(alice);
		// Discards the request confirmation, so the next assertion sees only the reply to check.
		said(alice);
		run(alice, "oph check");
		assertEquals("[OPHelp] Your request status is: UNSOLVED!", said(alice));
	}

	@Test
	public void requestsListsPageWithSolvedInGreen() {
		request(alice);
		request(server.join("bob", "oph.use"));
		// bob's request is ID 2; marking it solved should turn his line green while alice's stays
		// red.
		run(admin, "oph mark 2 solved");
		said(admin);
		run(admin, "oph requests");
		assertTrue(said(admin).endsWith("[OPHelp]   -Requests-   Page: 1\n \n[Solved]~[Unsolved]\n1. alice\n2. bob"));
		// messages is read raw here because said would strip the colours under test.
		run(admin, "oph requests 1");
		assertTrue(admin.messages.contains(ChatColor.YELLOW + "1. " + ChatColor.RED + "alice"));
		assertTrue(admin.messages.contains(ChatColor.YELLOW + "2. " + ChatColor.GREEN + "bob"));
	}

	@Test
	public void readShowsSenderMessageAndStatus() {
		run(alice, "oph request my house was griefed near spawn");
		run(admin, "oph read 1");
		String text = said(admin);
		assertTrue(text.contains("Request ID: 1-") && text.contains("Sender: alice")
				&& text.contains("Message:  my house was griefed near spawn") && text.contains("Status: UNSOLVED"));
	}

	@Test
	public void markSavesStatusSeenByCheck() throws Exception {
		request(alice);
		run(admin, "oph mark 1 solved");
		assertTrue(said(admin).endsWith("[OPHelp] Request ID: 1 is now marked as SOLVED!"));
		run(alice, "oph check");
		assertTrue(said(alice).endsWith("SOLVED!"));
		run(admin, "oph mark 1 unsolved");
		assertEquals("[OPHelp] Request ID: 1 is now marked as UNSOLVED!", said(admin));
		assertTrue(configText().contains("Status: UNSOLVED"));
	}

	@Test
	public void helpUnderBothLabels() {
		run(alice, "oph help");
		String help = said(alice);
		assertTrue(help.contains("-OPHelp-") && help.contains("/oph Mark <Request ID> <Solved/Unsolved>"));
		run(alice, "ophelp ?");
		assertEquals(help, said(alice));
	}

	@Test
	public void guiButtonsTakeChatInput() {
		Player bob = server.join("bob");
		run(alice, "oph gui");
		// Slot 1 holds no button, so the menu stays open.
		server.click(alice, 1);
		assertEquals("[OPHelp] GUI", ChatColor.stripColor(alice.getOpenInventory().getTitle()));
		// Slot 0 makes ClickEvent close the menu and wait for the request text in chat.
		server.click(alice, 0);
		assertEquals(null, alice.getOpenInventory());
		said(bob);
		server.chat(alice, "my house was griefed near spawn");
		assertTrue(said(alice).endsWith("Request ID: 1"));
		// bob sees nothing, because Server.chat broadcasts a line only when no listener cancelled
		// the event.
		assertEquals("", said(bob));
		run(alice, "oph gui");
		server.click(alice, 8);
		assertTrue(said(alice).endsWith("Your request status is: UNSOLVED!"));

		run(admin, "oph gui");
		server.click(admin, 2);
		server.chat(admin, "1");
		assertTrue(said(admin).endsWith("1. alice"));
		run(admin, "oph gui");
		server.click(admin, 4);
		server.chat(admin, "1");
		assertTrue(said(admin).contains("Sender: alice"));
		run(admin, "oph gui");
		server.click(admin, 6);
		server.chat(admin, "1");
		// openInventory refuses any thread but the server's, and chat calls listeners on another
		// thread and then ticks the scheduler. So this inventory must have been opened by a task
		// run in that tick. The text after "Request " in its title is the ID that ClickEvent
		// passes to oph mark.
		assertEquals("[OPHelp] Request 1", ChatColor.stripColor(admin.getOpenInventory().getTitle()));
		// Slot 3 marks the request solved and slot 5 unsolved; either click closes the inventory
		// first.
		server.click(admin, 3);
		assertTrue(said(admin).endsWith("marked as SOLVED!"));
		assertEquals(null, admin.getOpenInventory());
		run(admin, "oph gui");
		server.click(admin, 6);
		server.chat(admin, "1");
		server.click(admin, 5);
		assertTrue(said(admin).endsWith("marked as UNSOLVED!"));

		run(admin, "oph gui");
		server.click(admin, 6);
		server.chat(admin, "abc");
		assertTrue(said(admin).endsWith("Request ID must be a number!"));
		// After the refused ID the waiting mode has ended, so the same line is now ordinary chat
		// that bob sees.
		server.chat(admin, "abc");
		assertTrue(said(bob).endsWith("<admin> abc"));
	}

	@Test
	public void unsolvedRequestBlocksNewOneAndSolvedIdIsReused() {
		request(alice);
		request(alice);
		// A second request while the first is still unsolved is refused.
		assertTrue(said(alice).endsWith("Your request is still unsolved!"));
		request(server.join("bob", "oph.use"));
		run(admin, "oph mark 1 solved");
		request(alice);
		// bob holds ID 2; once ID 1 is solved, alice's new request takes 1 again rather than 3.
		assertTrue(said(alice).endsWith("Request ID: 1"));
	}

	@Test
	public void pagingClipsTheLastPage() {
		run(admin, "oph requests");
		assertEquals("[OPHelp] There are no pending requests!", said(admin));
		for (int i = 1; i <= 14; i++) {
			request(server.join("p" + i, "oph.use"));
		}
		// Discards the admin's notices of the fourteen requests.
		said(admin);
		run(admin, "oph requests 2");
		// Page 2 starts at 11, so a page lists ten requests; with fourteen in all, page 3 shows
		// only its header.
		assertTrue(said(admin).endsWith("[Unsolved]\n11. p11\n12. p12\n13. p13\n14. p14"));
		run(admin, "oph requests 3");
		assertTrue(said(admin).endsWith("[Unsolved]"));
	}

	@Test
	public void wrongInputIsRefused() {
		request(alice);
		said(admin);
		String[][] cases = {
				{"oph request too short a text", "Your request was too short! (less than 5 words)"},
				{"oph request", "Correct usage: /oph Request <Message>"},
				{"oph requests x", "You must enter a number!"},
				{"oph requests 0", "Correct usage: /oph Requests <Page(1+)>"},
				{"oph requests 1 2", "Correct usage: /oph Requests <Page(1+)>"},
				{"oph read x", "Request ID must be a number!"},
				{"oph read 7", "This request doesn't exist!"},
				{"oph read", "Correct usage: /oph Read <Request ID>"},
				{"oph mark 7 solved", "This request doesn't exist!"},
				{"oph mark x solved", "Request ID must be a number!"},
				{"oph mark 1 done", "Correct usage: /oph Mark <Request ID> <Solved/Unsolved>"},
				{"oph mark 1", "Correct usage: /oph Mark <Request ID> <Solved/Unsolved>"},
				{"oph fly", "Invalid command! Use '/oph help' to see the commands."},
				{"oph", "Invalid command! Use '/oph help' to see the commands."}};
		for (String[] c : cases) {
			run(admin, c[0]);
			assertTrue(c[0], said(admin).endsWith(c[1]));
		}
		// None of the refused lines made a request for admin or changed request 1.
		run(admin, "oph check");
		assertTrue(said(admin).contains("don't have an active request"));
		run(admin, "oph read 1");
		assertTrue(said(admin).contains("Status: UNSOLVED"));
	}

	@Test
	public void eachCommandNeedsItsPermission() {
		Player guest = server.join("guest");
		String[][] cases = {{"oph gui", "oph.use"}, {"oph request please help me near spawn", "oph.use"},
				{"oph check", "oph.use"}, {"oph requests", "oph.requests"}, {"oph read 1", "oph.read"},
				{"oph mark 1 solved", "oph.mark"}};
		for (String[] c : cases) {
			run(guest, c[0]);
			assertEquals(c[0], "[OPHelp] Permission Error\nYou lack the permission '" + c[1] + "'.", said(guest));
		}
		// The refused oph gui opened nothing.
		assertEquals(null, guest.getOpenInventory());
	}

	@Test
	public void requestsSurviveRestart() throws Exception {
		request(alice);
		server.disable();
		// No settings are written, so the saved requests stay. The player who joins again gets a
		// new random UUID, yet the request is still found for the name alice.
		start();
		Player again = server.join("alice", "oph.use");
		run(again, "oph check");
		assertEquals("[OPHelp] Your request status is: UNSOLVED!", said(again));
	}
}
