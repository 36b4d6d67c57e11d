/*
 * Runs a help-request system on a Bukkit server: each player files one text request, and holders
 * of the matching permissions list, read and mark requests as solved or unsolved. Every request
 * lives in the plugin config under Requests.<id> with Player, Message and Status keys, and ids are
 * counted from 1. onCommand parses the /oph subcommands, checks permissions and passes work to
 * createRequest, checkRequest, showRequests, readRequest or markAs. Each of these reloads the
 * config first so it works from the file on disk, and only the ones that write save it again.
 * onEnable reads the two settings that control the inventory menu and the admin notifications.
 */
package chemi.oph;

import chemi.oph.Events.ChatEvent;
import chemi.oph.Events.ClickEvent;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	
	/**
	 * Read from Settings.SendToAdmins in onEnable. When true, createRequest tells every online
	 * player holding oph.read that a new request arrived.
	 */
	public Boolean sendToAdmins;
	/**
	 * Read from Settings.UseGUI in onEnable. It decides whether the chat and click listeners are
	 * registered and whether the gui subcommand is accepted at all.
	 */
	public Boolean useGUI;
	/**
	 * Put in front of most chat lines the plugin sends, and also in front of the menu title in
	 * openGUI.
	 */
	public static String prefix = ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "OP" + ChatColor.BLUE + "Help" + ChatColor.DARK_GRAY + "] ";
	/**
	 * Static so other classes can reach it without holding the plugin instance. It is keyed by
	 * player UUID, and concurrent because the chat handler reads it off the main thread.
	 */
	public static Map<UUID, String> guiEnter = new ConcurrentHashMap<UUID, String>();
    Logger log = Logger.getLogger("Minecraft");
    /**
     * Taken once when the plugin object is built and used here only for the version number in the
     * enable and disable log lines.
     */
    PluginDescriptionFile desc = this.getDescription();

    @Override
    public void onEnable(){
        log.info("OPHelp v" + desc.getVersion() + " is now enabled!");
        // Writes the bundled config.yml only when no file exists yet, so the settings read next
        // have a file to come from.
        saveDefaultConfig();
        useGUI = getConfig().getBoolean("Settings.UseGUI");
        sendToAdmins = getConfig().getBoolean("Settings.SendToAdmins");
        // In this class only onEnable calls RegisterEvents, so changing the GUI setting takes
        // effect only when the plugin is enabled again. With the setting off, the menu and chat
        // handlers never run.
        if(useGUI){
        	RegisterEvents();
        }
    }
    
    /**
     * Registers a new ChatEvent and a new ClickEvent instance, both tied to this plugin.
     */
    public void RegisterEvents(){
    	PluginManager pm = getServer().getPluginManager();
    	pm.registerEvents(new ChatEvent(), this);
    	pm.registerEvents(new ClickEvent(), this);
    }
    
    @Override
    public void onDisable() {
        log.info("OPHelp v" + desc.getVersion() + " is now disabled!");
        // Rereading the file drops any in-memory config changes that were never saved, so only
        // what saveConfig already wrote is kept. saveDefaultConfig then recreates the default file
        // if it was deleted while the server ran.
        reloadConfig();
        saveDefaultConfig();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        // Matches on the label the player typed, so only these two names are handled. Any other
        // label, and any sender that is not a player, falls through and still returns true, so no
        // usage text is shown.
        if(label.equalsIgnoreCase("OPH") || label.equalsIgnoreCase("OPHelp")){   
        	if(sender instanceof Player){
        		Player p = (Player)sender;
        		
        		if(args.length >= 1){
        			// With useGUI off, gui does not match here and falls to the final else, which
        			// gives the invalid command message.
        			if(args[0].equalsIgnoreCase("gui") && useGUI){ // GUI Command
            				if(p.hasPermission("oph.use")){
            					openGUI(p);
            				} else {
            					p.sendMessage(prefix + ChatColor.RED + "Permission Error");
            					p.sendMessage(ChatColor.RED + "You lack the permission 'oph.use'.");
            				}
        				
        			} else if(args[0].equalsIgnoreCase("request")){ // Request Command
            			if(p.hasPermission("oph.use")){
            				if(args.length > 1){
            					// args[0] is the subcommand, so a length above 5 means at least
            					// five words of text. For example, /oph request my house got
            					// griefed today gives six args and is accepted, while four words
            					// get the too-short reply.
            					if(args.length > 5){
            						String request = "";
            						
            						// Each word is added after a space, so the stored message
            						// starts with a leading space, for example " my house got
            						// griefed today".
            						for(int i=1; i<args.length; i++){
            							if(args[i] != null){
                							request = request + " " + args[i];
            							}
            						}
            						
            						p.sendMessage(prefix + createRequest(p, request));
            					} else {
            						p.sendMessage(prefix + ChatColor.RED + "Your request was too short! (less than 5 words)");
            					}
            				} else {
            					// ERROR
            					p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
            					p.sendMessage(ChatColor.RED + "Correct usage: /oph Request <Message>");
            				}
            			} else {
            				// ERROR
            				p.sendMessage(prefix + ChatColor.RED + "Permission Error");
        					p.sendMessage(ChatColor.RED + "You lack the permission 'oph.use'.");
            			}
        				
        			} else if(args[0].equalsIgnoreCase("check")){ // Check Command
            			if(p.hasPermission("oph.use")){
            				p.sendMessage(prefix + checkRequest(p));
            			} else {
            				// ERROR
            				p.sendMessage(prefix + ChatColor.RED + "Permission Error");
        					p.sendMessage(ChatColor.RED + "You lack the permission 'oph.use'.");
            			}
        				
        			} else if(args[0].equalsIgnoreCase("requests")){
        				// Listing needs oph.requests, a separate permission from the oph.use that
        				// requesting and checking need.
        				if(p.hasPermission("oph.requests")){
                			if(args.length == 1){
                				showRequests(p, 1);
                			} else {
                				if(args.length == 2){
                    				// isNumber also accepts forms such as 2.5, which toInt cannot
                    				// parse and turns into 0. Such input ends in the page syntax
                    				// error below instead of showing a page.
                    				if(NumberUtils.isNumber(args[1])){
                    					int pageNum = NumberUtils.toInt(args[1]);
                        				if(pageNum > 0){
                        					showRequests(p, pageNum);
                        				} else {
                        					// ERROR
                        					p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
                        					p.sendMessage(ChatColor.RED + "Correct usage: /oph Requests <Page(1+)>");
                        				}
                        				
                    				} else {
                    					// ERROR
                    					p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
                    					p.sendMessage(ChatColor.RED + "You must enter a number!");
                    				}
                    				
                				} else {
                    				// ERROR
                    				p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
                    				p.sendMessage(ChatColor.RED + "Correct usage: /oph Requests <Page(1+)>");
                    			}
                			}
                			
				        } else {
                				// ERROR
                				p.sendMessage(prefix + ChatColor.RED + "Permission Error");
            					p.sendMessage(ChatColor.RED + "You lack the permission 'oph.requests'.");
                		}
                			
                } else if(args[0].equalsIgnoreCase("mark")){
                	if(p.hasPermission("oph.mark")){
            			if(args.length == 3){
            				if(NumberUtils.isNumber(args[1])){
            					// As with the page number, a decimal such as 2.5 becomes 0 here.
            					// Since ids start at 1, markAs then reports that the request does
            					// not exist.
            					int reqId = NumberUtils.toInt(args[1]);
            					
            					if(args[2].equalsIgnoreCase("solved")){
                					markAs(p, reqId, true);
                				} else if(args[2].equalsIgnoreCase("unsolved")){
                                	markAs(p, reqId, false);
                				} else {
                					// ERROR
                					p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
                					p.sendMessage(ChatColor.RED + "Correct usage: /oph Mark <Request ID> <Solved/Unsolved>");
                				}
                				
            				} else {
            					// ERROR
            					p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
            					p.sendMessage(ChatColor.RED + "Request ID must be a number!");
            				}
            				
            			} else {
            				// ERROR
            				p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
                			p.sendMessage(ChatColor.RED + "Correct usage: /oph Mark <Request ID> <Solved/Unsolved>");
            			}
            			
                	} else {
        				// ERROR
        				p.sendMessage(prefix + ChatColor.RED + "Permission Error");
    					p.sendMessage(ChatColor.RED + "You lack the permission 'oph.mark'.");
            		}
                	
                } else if(args[0].equalsIgnoreCase("read")){
                	if(p.hasPermission("oph.read")){
            			if(args.length == 2){
            				if(NumberUtils.isNumber(args[1])){
            					int reqId = NumberUtils.toInt(args[1]);
            					
            					readRequest(p, reqId);
            				} else {
            					// ERROR
            					p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
            					p.sendMessage(ChatColor.RED + "Request ID must be a number!");
            				}
            				
            			} else {
            				// ERROR
                			p.sendMessage(prefix + ChatColor.RED + "Syntax Error");
                			p.sendMessage(ChatColor.RED + "Correct usage: /oph Read <Request ID>");
            			}
            			
            		} else {
        				// ERROR
        				p.sendMessage(prefix + ChatColor.RED + "Permission Error");
    					p.sendMessage(ChatColor.RED + "You lack the permission 'oph.read'.");
            		}
                	
                } else if(args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")){
                	// Help Command
                	p.sendMessage(" ");
                	p.sendMessage(ChatColor.AQUA + "              -OPHelp-");
                	p.sendMessage(ChatColor.GRAY + "/oph Request <Message> - " + ChatColor.YELLOW + "Ask admins for help.");
                	p.sendMessage(ChatColor.GRAY + "/oph Requests <Page(1+)> - " + ChatColor.YELLOW + "See all the pending requests.");
                	p.sendMessage(ChatColor.GRAY + "/oph Check  - " + ChatColor.YELLOW + "Check if an admin solved your request.");
                	p.sendMessage(ChatColor.GRAY + "/oph Read <Request ID> - " + ChatColor.YELLOW + "Read a request made by a player.");
                	p.sendMessage(ChatColor.GRAY + "/oph Mark <Request ID> <Solved/Unsolved> - " + ChatColor.YELLOW + "Mark a request as solved.");
                	
                	
        		} else {
        			// ERROR
        			p.sendMessage(prefix + ChatColor.RED + "Invalid command! Use '/oph help' to see the commands.");
        		}
        	} else {
        		// ERROR
        		p.sendMessage(prefix + ChatColor.RED + "Invalid command! Use '/oph help' to see the commands.");
    		}
    		return true;
    	}
    	}
    	return true;
    }
    
    public void openGUI(Player p){
    	// One row of nine slots. The buttons sit on the even slots 0, 2, 4, 6 and 8, with empty
    	// slots between them.
    	Inventory inv = Bukkit.createInventory(p, 9, prefix + ChatColor.RED + ChatColor.BOLD + "GUI");
    	inv.setItem(0, newItem(ChatColor.BLUE + "Request", ChatColor.GREEN + "Send a message to the admins.", Material.BOOK_AND_QUILL));
    	inv.setItem(2, newItem(ChatColor.DARK_AQUA + "Request List", ChatColor.GREEN + "Show the list of pending messages.", Material.BOOKSHELF));
    	inv.setItem(4, newItem(ChatColor.GOLD + "Read", ChatColor.GREEN + "Show a message and info about it.", Material.PAPER));
    	inv.setItem(6, newItem(ChatColor.YELLOW + "Mark", ChatColor.GREEN + "Mark a message as SOLVED/UNSOLVED", Material.INK_SACK));
    	inv.setItem(8, newItem(ChatColor.RED + "Check", ChatColor.GREEN + "Check if a message you sent is solved or not.", Material.ARROW));
    	p.openInventory(inv);
    }
    
    /**
     * Builds a display item with the given colored name and a single lore line.
     */
    public ItemStack newItem(String name, String lore, Material m){
    	ItemStack is = new ItemStack(m);
    	ItemMeta im = is.getItemMeta();
    	
    	im.setDisplayName(name);
    	im.setLore(Arrays.asList(lore));
    	is.setItemMeta(im);
    	
    	return is;
    }
    
    /**
     * Gives each player one slot. It scans ids 1 to the number of keys under Requests for the
     * player's name; the last match becomes the id, and with no match the next id, listSize+1, is
     * used. The scan assumes ids run from 1 without gaps. A matched slot still marked unsolved
     * blocks a new request, while a solved one is overwritten in place. For example, with three
     * requests where the player owns solved #2, the new text goes into #2 and the reply shows
     * Request ID 2.
     */
    private String createRequest(Player p, String message) {
		// Rereading first lets the scan see requests saved by other commands and any edits made to
		// the file by hand.
		reloadConfig();
    	String result = "";
    	int reqId;
    	
    	// Get Requests List size.
    	int listSize;
    	// Counts only the direct children of Requests, so listSize is the number of stored
    	// requests, solved ones included.
    	if(getConfig().isConfigurationSection("Requests.")){
    		listSize = getConfig().getConfigurationSection("Requests.").getKeys(false).size();
    	} else {
    		listSize = 0;
    	}
    	reqId = listSize+1;
    	for(int i=1; i<=listSize; i++){
    		if(p.getName().equals(getConfig().getString("Requests." + i + ".Player"))){
    			reqId = i;
    		}
    	}

		// check if a request already exists.
		Boolean error = true;
		if(getConfig().contains("Requests." + reqId)){
			// If it is solved, create new, if not return a 'still unsolved' error.
			if(getConfig().getString("Requests." + reqId + ".Status").equalsIgnoreCase("unsolved")){
				result = ChatColor.RED + "Your request is still unsolved!";
			} else {
				getConfig().set("Requests." + reqId + ".Player", p.getName());
				getConfig().set("Requests." + reqId + ".Message", message);
				getConfig().set("Requests." + reqId + ".Status", "UNSOLVED");
				
				result = ChatColor.GREEN + "Your request was succesfuly sent, " + ChatColor.YELLOW + "Request ID: " + ChatColor.RED + reqId;
				error = false;
			}
			
		// If it doesn't exist, create a request
		} else {
			getConfig().set("Requests." + reqId + ".Player", p.getName());
			getConfig().set("Requests." + reqId + ".Message", message);
			getConfig().set("Requests." + reqId + ".Status", "UNSOLVED");
			
			result = ChatColor.GREEN + "Your request was succesfuly sent, " + ChatColor.YELLOW + "Request ID: " + ChatColor.RED + reqId;
			error = false;
		}    	
		
    	// If no error notify admins and save
    	if(!error){
    		if(sendToAdmins){
    			for (Player player : getServer().getOnlinePlayers()){
    				if(player.hasPermission("oph.read")){
    					player.sendMessage(prefix + ChatColor.YELLOW + p.getName() + ChatColor.GREEN + " Just created a request!");
    				}
    			}
    		}
    		
    		saveConfig();
    	}
    	
    	return result;
	}
    
	/**
	 * Uses the same name scan as createRequest, so the reported status is that of the player's
	 * last matching id. A solved request is still reported, with status SOLVED. A player with no
	 * matching entry, including when no requests exist, gets the no-active-request reply.
	 */
	private String checkRequest(Player p){
		reloadConfig();
    	String result = "Your request status is: ";
    	
    	// Get Requests List size.
    	int listSize;
    	if(getConfig().isConfigurationSection("Requests.")){
    		listSize = getConfig().getConfigurationSection("Requests.").getKeys(false).size();
    	} else {
    		listSize = 0;
    	}

		int reqId = listSize;
		// Find the request Id of the player
		boolean hasRequest = false;
    	for(int i=1; i<=listSize; i++){
    		if(p.getName().equals(getConfig().getString("Requests." + i + ".Player"))){
    			reqId = i;
    			hasRequest = true;
    		}
    	}

		// If no request found, return an error message.
		if(reqId > 0 && hasRequest){
			// The status is shown as stored, for example UNSOLVED or SOLVED.
			result = ChatColor.GREEN + result + ChatColor.YELLOW + getConfig().getString("Requests." + reqId + ".Status") + ChatColor.RED + "!";
        	
		} else {
			result = ChatColor.RED + "You currently don't have an active request!";
		}
		
		return result;
	}
	
	/**
	 * Shows ten ids per page: page n covers ids (n-1)*10+1 to n*10, capped at the number of stored
	 * requests. With 23 requests, page 3 lists 21 to 23. Page 4 gives a min of 31, above the max
	 * of 23, so only the header lines are printed. Solved and unsolved entries both appear and are
	 * told apart by color.
	 */
	private void showRequests(Player p, int page) {
		reloadConfig();
    	
    	// Get Requests List size.
    	int listSize;
    	if(getConfig().isConfigurationSection("Requests.")){
    		listSize = getConfig().getConfigurationSection("Requests.").getKeys(false).size();
    		int max = page*10;
    		int min = max-9;
    		
    		// Both formulas give the same min, so in effect only max is cut down to the last id.
    		if(max > listSize){
    			max = listSize;
    			min = ((page-1)*10) + 1;
    		}
    		
    		p.sendMessage(" ");
    		p.sendMessage(prefix + ChatColor.AQUA + "  -Requests-" + ChatColor.BLUE + "   Page: " + ChatColor.GRAY + page);
    		p.sendMessage(" ");
    		p.sendMessage(ChatColor.GREEN + "[Solved]" + ChatColor.GOLD + "~" + ChatColor.RED + "[Unsolved]");
    		for(int i=min; i<=max; i++){
    			
    			String name = getConfig().getString("Requests." + i + ".Player");
    			ChatColor color;
    			
    			// Any status not equal to Solved, ignoring case, counts as unsolved and is shown
    			// in red.
    			if(getConfig().getString("Requests." + i + ".Status").equalsIgnoreCase("Solved")){
    				color = ChatColor.GREEN;
    			} else {
    				color = ChatColor.RED;
    			}
    			
    			p.sendMessage(ChatColor.YELLOW + String.valueOf(i) + ". " + color + name);
    		}
    	} else {
    		p.sendMessage(prefix + ChatColor.RED + "There are no pending requests!");
    	}
    	
    	
	}
	
	/**
	 * Changes only the status field; the player and message stay as they were. An id counts as
	 * existing when Requests.<id> is a section, so 0 or ids past the end get the doesn't-exist
	 * reply and nothing is saved.
	 */
	private void markAs(Player p, int reqId, Boolean solved){
		reloadConfig();
		
		if(getConfig().isConfigurationSection("Requests." + reqId)){
			if(solved){
				getConfig().set("Requests." + reqId + ".Status", "SOLVED");
				
				p.sendMessage(prefix + ChatColor.LIGHT_PURPLE + "Request ID: " + ChatColor.YELLOW + reqId + ChatColor.LIGHT_PURPLE + " is now marked as " + ChatColor.GREEN + "SOLVED!");
			} else {
				getConfig().set("Requests." + reqId + ".Status", "UNSOLVED");
				
				p.sendMessage(prefix + ChatColor.LIGHT_PURPLE + "Request ID: " + ChatColor.YELLOW + reqId + ChatColor.LIGHT_PURPLE + " is now marked as " + ChatColor.RED + "UNSOLVED!");
			}
			
			// Saved at once so the next command, which reloads the file, sees the new status. Once
			// a request is SOLVED, createRequest lets its owner file a new one in the same slot.
			saveConfig();
			
		} else {
			p.sendMessage(prefix + ChatColor.RED + "This request doesn't exist!");
		}
	}
	
	/**
	 * Only reads: shows the sender, message and status of one id and saves nothing. An id with no
	 * section under Requests gets the doesn't-exist reply.
	 */
	private void readRequest(Player p, int reqId){
		reloadConfig();
		
		if(getConfig().isConfigurationSection("Requests." + reqId)){
			ConfigurationSection cs = getConfig().getConfigurationSection("Requests." + reqId);
			String sender = cs.getString(".Player");
			String request = cs.getString(".Message");
			String status = cs.getString(".Status");
			
			p.sendMessage(" ");
    		p.sendMessage(prefix + ChatColor.AQUA + "  -Request ID: " + ChatColor.BLUE + reqId + ChatColor.AQUA + "-");
    		p.sendMessage(" ");
    		p.sendMessage(ChatColor.GREEN + "Sender: " + ChatColor.YELLOW + sender);
    		p.sendMessage(ChatColor.GREEN + "Message: " + ChatColor.YELLOW + request);
    		p.sendMessage(" ");
    		p.sendMessage(ChatColor.GREEN + "Status: " + ChatColor.YELLOW + status);
    		p.sendMessage(" ");
			
		} else {
			p.sendMessage(prefix + ChatColor.RED + "This request doesn't exist!");
		}
	}
}
