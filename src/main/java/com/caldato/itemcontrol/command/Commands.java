/*
 * Routes the first argument of a command to a subcommand handler, and shows the help text when the
 * argument is missing or unknown. Item handlers check a permission, read the saved item through
 * DataManager, optionally give it an owner and/or expiry through ItemBuilder, and deliver it
 * through giveItemsToPlayer. When the named player is not online, they hand the item to
 * PendingManager instead. The pending subcommand reads and edits that queue through callbacks that
 * answer the sender later. Every path returns true, and all text sent to senders comes from
 * language keys filled from placeholder maps.
 */
package com.caldato.itemcontrol.command;

import com.caldato.itemcontrol.ItemControl;
import com.caldato.itemcontrol.config.DataManager;
import com.caldato.itemcontrol.pending.PendingManager;
import com.caldato.itemcontrol.util.ItemBuilder;
import com.caldato.itemcontrol.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.jsonText.IBungee;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * Holds no per-command state beyond the two references set in the constructor, so each call works
 * only from its sender and arguments. Replies from Folia-rescheduled deliveries or pending-queue
 * callbacks can arrive after onCommand has returned.
 */
public class Commands implements CommandExecutor {

    /**
     * Source of the language, config and pending managers, which are looked up through it on each
     * use rather than cached here.
     */
    private final ItemControl plugin;
    /**
     * Read once in the constructor and used by the item handlers, while reloadConfig asks the
     * plugin for its data manager again.
     */
    private final DataManager dataManager;

    public Commands(ItemControl plugin) {
        this.plugin = plugin;
        // The plugin's data manager must already exist when this runs, because the item handlers
        // never look it up again.
        this.dataManager = plugin.getDataManager();
    }

    /**
     * Every branch returns true, so Bukkit never falls back to printing the command's usage text;
     * bad input is answered with the help lines instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no subcommand the help text is shown, the same as for "help".
        if (args.length == 0) {
            return sendHelpMessage(sender);
        }

        // The subcommand is matched after lowercasing with the default locale, so "LIST" and
        // "list" reach the same handler; the arguments after it keep their case.
        switch (args[0].toLowerCase()) {
            case "help":
                return sendHelpMessage(sender);
            case "list":
                return listItems(sender);
            case "reload":
                return reloadConfig(sender);
            // "del" and "delete" share one case label, and exactly one id must follow, so a bare
            // del or one with extra arguments shows help instead of deleting anything.
            case "del", "delete":
                return args.length == 2 ? deleteItem(sender, args[1]) : sendHelpMessage(sender);
            case "save":
                return handleSaveCommand(sender, args);
            case "give":
                return handleGiveCommand(sender, args);
            case "lock":
                return handleLockCommand(sender, args);
            case "time":
                return handleTimeCommand(sender, args);
            case "all":
                return handleAllCommand(sender, args);
            case "pending":
                return handlePendingCommand(sender, args);
            // Unknown subcommands get the help text rather than an error line.
            default:
                sendHelpMessage(sender);
                return true;
        }
    }

    // 处理保存命令
    private boolean handleSaveCommand(CommandSender sender, String[] args) {
        // Saving reads the item in the sender's hand, so console senders are refused before any
        // argument check.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.player-only")));
            return true;
        }

        // With one argument after save, the id is taken exactly as given; with none, an id is
        // derived from the held item's name; more arguments show help.
        if (args.length == 2) {
            return saveItem(player, args[1]);
        } else if (args.length == 1) {
            // 自动生成ID和名称
            return saveItemAuto(player);
        } else {
            sendHelpMessage(sender);
            return true;
        }
    }

    // 处理给予命令
    private boolean handleGiveCommand(CommandSender sender, String[] args) {
        // The item id and player name are required, and a fourth argument is an optional amount.
        // parseAmount keeps that amount between 1 and 999999, so an amount of 0 still gives one
        // item.
        if (args.length < 3) {
            sendHelpMessage(sender);
            return true;
        }

        String itemId = args[1];
        String playerName = args[2];
        int amount = args.length >= 4 ? parseAmount(args[3]) : 1;
        return giveItem(sender, itemId, playerName, amount);
    }

    // 处理锁定命令
    private boolean handleLockCommand(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sendHelpMessage(sender);
            return true;
        }

        String itemId = args[1];
        String playerName = args[2];
        int amount = args.length >= 4 ? parseAmount(args[3]) : 1;
        return lockItem(sender, itemId, playerName, amount);
    }

    // 处理时间命令
    private boolean handleTimeCommand(CommandSender sender, String[] args) {
        // Expects an item id, minutes and a player name, with an optional amount fifth. Only the
        // minutes parse can throw NumberFormatException here, because parseAmount catches its own.
        // Non-numeric minutes therefore get invalid-number before the permission check in
        // setItemTime runs.
        if (args.length < 4) {
            sendHelpMessage(sender);
            return true;
        }

        try {
            String itemId = args[1];
            int minutes = Integer.parseInt(args[2]);
            String playerName = args[3];
            int amount = args.length >= 5 ? parseAmount(args[4]) : 1;
            return setItemTime(sender, itemId, minutes, playerName, amount);
        } catch (NumberFormatException e) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.invalid-number")));
            return true;
        }
    }

    // 处理全部命令
    private boolean handleAllCommand(CommandSender sender, String[] args) {
        // Uses the same argument layout and number handling as the time subcommand, but hands off
        // to setAllProperties, which also gives the timed item an owner.
        if (args.length < 4) {
            sendHelpMessage(sender);
            return true;
        }

        try {
            String itemId = args[1];
            int minutes = Integer.parseInt(args[2]);
            String playerName = args[3];
            int amount = args.length >= 5 ? parseAmount(args[4]) : 1;
            return setAllProperties(sender, itemId, minutes, playerName, amount);
        } catch (NumberFormatException e) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.invalid-number")));
            return true;
        }
    }

    // 重载配置
    private boolean reloadConfig(CommandSender sender) {
        // Reloading needs ic.reload, which is checked before anything is reloaded.
        if (!sender.hasPermission("ic.reload")) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }

        // Language text is reloaded first, so the success or failure reply already uses the new
        // files. If any step throws, the steps after it are skipped, and the error is sent to the
        // sender and logged with a stack trace.
        try {
            // 重载语言文件
            plugin.getLanguageManager().loadLanguage();

            // 重载配置文件
            plugin.getConfigManager().loadConfig();

            // 重载数据
            plugin.getDataManager().reloadData();

            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.reload-success")));
        } catch (Exception e) {
            // The exception's message fills the error placeholder of the reload-failed text.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.reload-failed", placeholders)));
            plugin.sendError("Reload exception: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    // 发送帮助消息
    private boolean sendHelpMessage(CommandSender sender) {
        // An empty help list is treated as a load failure and answered with a single error line.
        List<String> helpMessages = plugin.getLanguageManager().getMessageList("command.help");
        if (helpMessages.isEmpty()) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("error.help-load-failed")));
            return true;
        }

        // 待发命令说明插入到最后一行之前
        List<String> lines = new ArrayList<>(helpMessages);
        // The list is copied so the extra pending-command line can be inserted without changing
        // the list the language manager returned. With five help lines the insert index is 4, so
        // the pending line becomes the fifth and the former last line the sixth. With one line the
        // index is 0, so the pending line comes first.
        String pendingLine = plugin.getLanguageManager().getMessage("command.help-pending");
        lines.add(Math.max(0, lines.size() - 1), pendingLine);

        lines.forEach(msg -> sender.sendMessage(IString.color(msg)));
        return true;
    }

    // 列出所有物品
    private boolean listItems(CommandSender sender) {
        // Listing needs ic.list; an empty store is reported once, and the header and footer are
        // skipped.
        if (!sender.hasPermission("ic.list")) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        Set<String> itemIds = dataManager.getAllItemIds();
        if (itemIds.isEmpty()) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.list-empty")));
            return true;
        }
        // The output is a header, one line per id, and then a footer with the id count.
        sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.list-header")));

        // 逐条处理
        for (String itemId : itemIds) {
            // Each id is handled in its own try, so a failing entry produces one list-error line
            // and the loop goes on to the next id.
            try {
                String itemName = dataManager.getItemName(itemId);
                // A missing name, and for players an item that fails to load, are both reported as
                // corrupted and skipped. They still count toward the footer total, which is the
                // size of the whole id set.
                if (itemName == null) {
                    // 名称为null
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("id", itemId);
                    sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.list-corrupted", placeholders)));
                    continue;
                }
                // Players get a chat line whose item part carries the stored item's NBT, shown as
                // the colour-stripped name inside aqua brackets. The console gets the plain
                // console format, and its branch never loads the item, so a corrupted item is only
                // detected for players.
                if (sender instanceof Player player) {
                    // 尝试获取物品验证数据的物品是否正常
                    ItemStack itemStack = dataManager.getItem(itemId);
                    if(itemStack == null) {
                        Map<String, String> placeholders = new HashMap<>();
                        placeholders.put("id", itemId);
                        sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.list-corrupted", placeholders)));
                        continue;
                    }
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("id", itemId);
                    placeholders.put("item", itemName);
                    String message = plugin.getLanguageManager().getMessage("command.list-format", placeholders);
                    String itemNBT = IItem.getItemNBT(itemStack);
                    IBungee.sendPartItemNBTMessage(player, message, "§f[物品]", "§b[" + ChatColor.stripColor(itemName) + "§b]", itemNBT);
                } else {
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("id", itemId);
                    placeholders.put("item", itemName);
                    sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.list-format-console", placeholders)));
                }
            } catch (Exception e) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("id", itemId);
                placeholders.put("error", e.getMessage());
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.list-error", placeholders)));
            }
        }
        Map<String, String> footerPlaceholders = new HashMap<>();
        footerPlaceholders.put("count", String.valueOf(itemIds.size()));
        sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.list-footer", footerPlaceholders)));
        return true;
    }

    // 删除物品
    private boolean deleteItem(CommandSender sender, String itemId) {
        // Deletion needs ic.delete, and an unknown id gets its own message before any delete is
        // attempted.
        if (!sender.hasPermission("ic.delete")) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        if (!dataManager.hasItem(itemId)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", itemId);
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.delete-not-exist", placeholders)));
            return true;
        }
        try {
            // A false return from deleteItem and a thrown exception get different replies, and
            // only the exception is also logged.
            if (dataManager.deleteItem(itemId)) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("id", itemId);
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.delete-success", placeholders)));
            } else {
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.delete-failed")));
            }
        } catch (Exception e) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.delete-error")));
            plugin.sendError("Delete item error: " + e.getMessage());
        }
        return true;
    }

    // 自动保存物品（自动生成ID和名称）
    private boolean saveItemAuto(Player player) {
        // The checks run in order, permission and then empty hand, before anything is read from
        // the inventory.
        if (!player.hasPermission("ic.save")) {
            player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        if (IItem.isEmptyHand(player)) {
            player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-empty-hand")));
            return true;
        }
        try {
            // The id is derived from this item's display name. For "§6Fire Sword!" the colour
            // codes are stripped and the text lowercased to "fire sword!". Whitespace runs then
            // become "_", giving "fire_sword!". Finally, characters outside a-z, 0-9, underscore,
            // hyphen and the CJK range are dropped, leaving "fire_sword".
            ItemStack handItem = player.getInventory().getItemInHand();

            // 自动获取物品名称
            String itemName = IItem.getName(handItem);

            // 自动生成ID（使用物品名称的小写形式，并替换特殊字符）
            String autoId = ChatColor.stripColor(itemName)
                    .toLowerCase()
                    .replaceAll("\\s+", "_")  // 空格替换为下划线
                    .replaceAll("[^a-z0-9_\\u4e00-\\u9fa5-]", "")  // 移除特殊字符，保留字母、数字、下划线、中文、横杠
                    .trim();

            // 如果ID为空（比如物品名称是纯emoji），使用材质类型作为ID
            if (autoId.isEmpty()) {
                // If every character was dropped, the material name is used instead; a
                // DIAMOND_SWORD then gets the id diamond_sword.
                autoId = handItem.getType().name().toLowerCase();
            }

            // 检查ID是否重复，如果重复则添加数字后缀
            if (dataManager.hasItem(autoId)) {
                // Suffixes are always added to the base id, not to the last candidate. If
                // fire_sword and fire_sword_1 both exist, the loop tries fire_sword_1 and then
                // fire_sword_2, and stops at the first free one.
                String originalId = autoId;
                int counter = 1;
                while (dataManager.hasItem(autoId)) {
                    autoId = originalId + "_" + counter;
                    counter++;
                }
            }

            // A false return and a thrown exception get different replies, and the exception is
            // also logged with a stack trace.
            if (dataManager.saveItem(autoId, handItem)) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("item", itemName);
                placeholders.put("id", autoId);
                player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-auto-success", placeholders)));
            } else {
                player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-failed")));
            }
        } catch (Exception e) {
            player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-error")));
            plugin.sendError("Auto save item error: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    // 保存物品
    private boolean saveItem(Player player, String itemId) {
        // Unlike the automatic save, an existing id is rejected here rather than given a numeric
        // suffix, and the id is stored exactly as typed.
        if (!player.hasPermission("ic.save")) {
            player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        if (IItem.isEmptyHand(player)) {
            player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-empty-hand")));
            return true;
        }
        // 检查物品ID是否重复
        if (dataManager.hasItem(itemId)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", itemId);
            player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-exist", placeholders)));
            return true;
        }
        try {
            ItemStack handItem = player.getInventory().getItemInHand();
            // The item's name is read only after a successful save, to fill the success reply.
            if (dataManager.saveItem(itemId, handItem)) {
                String itemName = IItem.getName(handItem);
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("item", itemName);
                placeholders.put("id", itemId);
                player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-success", placeholders)));
            } else {
                player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-failed")));
            }
        } catch (Exception e) {
            player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.save-error")));
            plugin.sendError("Save item error: " + e.getMessage());
        }
        return true;
    }

    // 给予物品
    private boolean giveItem(CommandSender sender, String itemId, String playerName, int amount) {
        // The checks run in order: permission, id exists, amount positive, stored item loads. Each
        // failure sends its own reply and stops.
        if (!sender.hasPermission("ic.give")) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        if (!dataManager.hasItem(itemId)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", itemId);
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.give-not-exist", placeholders)));
            return true;
        }
        if (amount <= 0) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.give-invalid-amount")));
            return true;
        }
        try {
            ItemStack itemStack = dataManager.getItem(itemId);
            if (itemStack == null) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("id", itemId);
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.give-corrupted", placeholders)));
                return true;
            }
            // "*" means every online player, and that path never uses the offline queue.
            if (playerName.equals("*")) {
                // 给予所有在线玩家
                return giveItemToAllPlayers(sender, itemStack, amount);
            }
            // getPlayerExact matches only online players by their full name. Any name not online
            // right now, including a mistyped one, is queued without a lock and with an expiry of
            // 0.
            Player player = Bukkit.getPlayerExact(playerName);
            if (player == null) {
                // 离线发放 → 存入待发队列
                plugin.getPendingManager().store(sender, itemStack, playerName, amount, false, 0L);
                return true;
            }
            // The stored item is given unchanged, without passing through ItemBuilder.
            giveItemsToPlayer(sender, player, itemStack, amount);
        } catch (Exception e) {
            // Any exception while loading, queuing or delivering gets the give-error reply and is
            // logged with a stack trace; the exception text itself is not shown to the sender.
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.give-error")));
            plugin.sendError("Give item error: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    // 锁定物品
    private boolean lockItem(CommandSender sender, String itemId, String playerName, int amount) {
        // Same check order as giveItem, with the lock-specific messages.
        if (!sender.hasPermission("ic.lock")) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        if (!dataManager.hasItem(itemId)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", itemId);
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.lock-not-exist", placeholders)));
            return true;
        }
        if (amount <= 0) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.lock-invalid-amount")));
            return true;
        }
        try {
            ItemStack itemStack = dataManager.getItem(itemId);
            if (itemStack == null) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("id", itemId);
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.lock-corrupted", placeholders)));
                return true;
            }
            // Locked items carry the recipient's name, so "*" builds a separate copy for each
            // player in lockItemToAllPlayers instead of sharing one stack.
            if (playerName.equals("*")) {
                // 锁定并给予所有在线玩家
                return lockItemToAllPlayers(sender, itemStack, amount);
            }
            // Offline targets are queued with the unbuilt stored item and the lock flag set to
            // true, so no owner is built into the item at this point.
            Player player = Bukkit.getPlayerExact(playerName);
            if (player == null) {
                // 离线发放 → 存入待发队列
                plugin.getPendingManager().store(sender, itemStack, playerName, amount, true, 0L);
                return true;
            }
            // 构建并给予锁定物品
            ItemStack lockedItem = ItemBuilder.build(plugin, itemStack, player.getName(), 0L);
            // The stack given here is the one ItemBuilder built with this player's name and an
            // expiry of 0L, the value for which the pending listing shows no time flag.
            giveItemsToPlayer(sender, player, lockedItem, amount);
        } catch (Exception e) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.lock-error")));
            plugin.sendError("Lock item error: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    // 设置临时物品
    private boolean setItemTime(CommandSender sender, String itemId, int minutes, String playerName, int amount) {
        // Requires ic.admin rather than a time-specific permission. Besides the id check, both
        // minutes and amount must be positive.
        if (!sender.hasPermission("ic.admin")) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        if (!dataManager.hasItem(itemId)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", itemId);
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.time-not-exist", placeholders)));
            return true;
        }
        if (minutes <= 0) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.time-invalid")));
            return true;
        }
        if (amount <= 0) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.time-invalid-amount")));
            return true;
        }
        try {
            // The expiry is computed once, before the target is chosen, so every recipient of "*"
            // gets the same deadline.
            ItemStack itemStack = dataManager.getItem(itemId);
            if (itemStack == null) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("id", itemId);
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.time-corrupted", placeholders)));
                return true;
            }
            // 计算过期时间
            long expireTimestamp = TimeUtil.getTimestampAfterMinutes(minutes);
            // 构建物品（不设置持有者）
            ItemStack timedItem = ItemBuilder.build(plugin, itemStack, null, expireTimestamp);
            // The timed item has no owner, so this one built stack can be cloned for every online
            // player.
            if (playerName.equals("*")) {
                return giveItemToAllPlayers(sender, timedItem, amount);
            }
            Player player = Bukkit.getPlayerExact(playerName);
            if (player == null) {
                // Offline entries store the unbuilt stored item, with lock false and the expiry
                // passed separately, not the built timedItem.
                plugin.getPendingManager().store(sender, itemStack, playerName, amount, false, expireTimestamp);
                return true;
            }
            giveItemsToPlayer(sender, player, timedItem, amount);
        } catch (Exception e) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.time-error")));
            plugin.sendError("Set item time error: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    // 设置物品所有属性
    private boolean setAllProperties(CommandSender sender, String itemId, int minutes, String playerName, int amount) {
        // Same checks as setItemTime, with the all-specific messages.
        if (!sender.hasPermission("ic.admin")) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        if (!dataManager.hasItem(itemId)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("id", itemId);
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.all-not-exist", placeholders)));
            return true;
        }
        if (minutes <= 0) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.all-invalid-time")));
            return true;
        }
        if (amount <= 0) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.all-invalid-amount")));
            return true;
        }
        try {
            ItemStack itemStack = dataManager.getItem(itemId);
            if (itemStack == null) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("id", itemId);
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.all-corrupted", placeholders)));
                return true;
            }
            // 计算过期时间
            long expireTimestamp = TimeUtil.getTimestampAfterMinutes(minutes);
            if (playerName.equals("*")) {
                // 设置所有属性并给予所有在线玩家
                return setAllPropertiesToAllPlayers(sender, itemStack, expireTimestamp, amount);
            }
            Player player = Bukkit.getPlayerExact(playerName);
            if (player == null) {
                // 离线发放 → 存入待发队列
                plugin.getPendingManager().store(sender, itemStack, playerName, amount, true, expireTimestamp);
                return true;
            }
            // 构建物品（设置所有属性）
            ItemStack finalItem = ItemBuilder.build(plugin, itemStack, player.getName(), expireTimestamp);
            // Online targets get an item built with both their name as owner and the computed
            // expiry.
            giveItemsToPlayer(sender, player, finalItem, amount);
        } catch (Exception e) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.all-error")));
            plugin.sendError("Set all properties error: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    // 锁定物品给所有在线玩家
    private boolean lockItemToAllPlayers(CommandSender sender, ItemStack baseItem, int amount) {
        // With nobody online there is one reply and no count message.
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-online-players")));
            return true;
        }
        int successCount = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                // successCount counts players whose build and hand-off did not throw.
                // giveItemsToPlayer catches its own errors and on Folia may only schedule the
                // work, so the count is of players processed rather than of confirmed deliveries.
                ItemStack playerItem = ItemBuilder.build(plugin, baseItem, player.getName(), 0L);
                giveItemsToPlayer(sender, player, playerItem, amount);
                successCount++;
            } catch (Exception e) {
                plugin.sendError("Lock item to player " + player.getName() + " error: " + e.getMessage());
            }
        }
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("count", String.valueOf(successCount));
        sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.lock-all-success", placeholders)));
        return true;
    }

    // 设置所有属性并给予所有在线玩家
    private boolean setAllPropertiesToAllPlayers(CommandSender sender, ItemStack baseItem, long expireTimestamp, int amount) {
        // Same shape as lockItemToAllPlayers, but every copy also carries the shared expiry.
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-online-players")));
            return true;
        }
        int successCount = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                ItemStack playerItem = ItemBuilder.build(plugin, baseItem, player.getName(), expireTimestamp);
                giveItemsToPlayer(sender, player, playerItem, amount);
                successCount++;
            } catch (Exception e) {
                plugin.sendError("Set all properties to player " + player.getName() + " error: " + e.getMessage());
            }
        }
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("count", String.valueOf(successCount));
        sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.all-all-success", placeholders)));
        return true;
    }

    // 给予所有在线玩家物品
    private boolean giveItemToAllPlayers(CommandSender sender, ItemStack itemStack, int amount) {
        // With nobody online there is one reply and no count message.
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-online-players")));
            return true;
        }
        int successCount = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                // Each player receives a clone, so no two deliveries share one ItemStack instance;
                // the item name in the summary reply is read from the original.
                giveItemsToPlayer(sender, player, itemStack.clone(), amount);
                successCount++;
            } catch (Exception e) {
                plugin.sendError("Give item to player " + player.getName() + " error: " + e.getMessage());
            }
        }
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("item", IItem.getName(itemStack));
        placeholders.put("count", String.valueOf(successCount));
        sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.give-all-success", placeholders)));
        return true;
    }

    // 给予玩家物品
    private void giveItemsToPlayer(CommandSender sender, Player player, ItemStack itemStack, int totalAmount) {
        // On Folia a player must be handled from the thread that owns their region. When called
        // from elsewhere, the method schedules itself on that player's entity scheduler with the
        // same arguments and returns. The rerun then passes this check and does the delivery, so
        // in that case the replies come after the command has returned.
        if (IScheduler.isFolia() && !IScheduler.isOwnedByCurrentRegion(player)) {
            IScheduler.runAtEntity(plugin, player, () -> giveItemsToPlayer(sender, player, itemStack, totalAmount));
            return;
        }
        try {
            // giveStacks receives the whole amount in one call, and the reply placeholders report
            // that requested total.
            ItemBuilder.giveStacks(player, itemStack, totalAmount);
            if (plugin.getConfigManager().isReceiverMessage()) {
                String itemName = IItem.getName(itemStack);
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("item", itemName);
                placeholders.put("amount", String.valueOf(totalAmount));
                player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.receive-message", placeholders)));
            }
            // The sender notice is skipped when the sender is the recipient, so someone giving to
            // themselves gets only the receive message.
            if (plugin.getConfigManager().isSenderMessage() && !sender.equals(player)) {
                String itemName = IItem.getName(itemStack);
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("item", itemName);
                placeholders.put("player", player.getName());
                placeholders.put("amount", String.valueOf(totalAmount));
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.give-player-success", placeholders)));
            }
        } catch (Exception e) {
            // A failed delivery is reported to the sender by player name and logged, but nothing
            // is thrown back to the caller, so the "*" loops still count that player.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", player.getName());
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.give-player-error", placeholders)));
            plugin.sendError("Give item to player " + player.getName() + " error: " + e.getMessage());
        }
    }

    /**
     * 离线发放队列的管理命令：
     * <ul>
     *   <li>{@code /ic pending}              — 查看队列总览（按玩家）</li>
     *   <li>{@code /ic pending <player>}     — 查看该玩家的待发条目</li>
     *   <li>{@code /ic pending <player> del <id>} — 删除单条（id 可带 # 前缀）</li>
     *   <li>{@code /ic pending <player> clear}   — 清空该玩家的全部待发</li>
     * </ul>
     */
    private boolean handlePendingCommand(CommandSender sender, String[] args) {
        // Every pending form, including the read-only views, uses the ic.give permission.
        if (!sender.hasPermission("ic.give")) {
            sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.no-permission")));
            return true;
        }
        PendingManager pending = plugin.getPendingManager();

        if (args.length == 1) {
            // The summary arrives in a callback, and the command returns true before that callback
            // runs. A null summary means the query failed, and an empty map means the queue is
            // empty. Each value is an int array whose index 0 is the entry count and index 1 the
            // total amount.
            pending.querySummary(summary -> {
                if (summary == null) {
                    sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-query-failed")));
                    return;
                }
                if (summary.isEmpty()) {
                    sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-summary-empty")));
                    return;
                }
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-summary-header")));
                for (Map.Entry<String, int[]> entry : summary.entrySet()) {
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("player", entry.getKey());
                    placeholders.put("count", String.valueOf(entry.getValue()[0]));
                    placeholders.put("amount", String.valueOf(entry.getValue()[1]));
                    sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-summary-format", placeholders)));
                }
            });
            return true;
        }

        String playerName = args[1];
        if (args.length == 2) {
            // The per-player listing uses the same null-means-failure rule; base holds the player
            // name for the header, empty and footer lines.
            pending.queryPlayer(playerName, entries -> {
                Map<String, String> base = new HashMap<>();
                base.put("player", playerName);
                if (entries == null) {
                    sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-query-failed")));
                    return;
                }
                if (entries.isEmpty()) {
                    sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-list-empty", base)));
                    return;
                }
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-list-header", base)));
                for (PendingManager.PendingEntry entry : entries) {
                    // Flags are collected per entry: the lock flag, then a time flag when
                    // itemExpire is positive. With neither, a single "none" flag is shown, and the
                    // flags are joined with the configured separator.
                    List<String> flags = new ArrayList<>();
                    if (entry.lock) {
                        flags.add(plugin.getLanguageManager().getMessage("command.pending-flag-lock"));
                    }
                    if (entry.itemExpire > 0) {
                        flags.add(plugin.getLanguageManager().getMessage("command.pending-flag-time", "time", TimeUtil.formatTimestamp(entry.itemExpire)));
                    }
                    if (flags.isEmpty()) {
                        flags.add(plugin.getLanguageManager().getMessage("command.pending-flag-none"));
                    }
                    Map<String, String> placeholders = new HashMap<>();
                    placeholders.put("id", String.valueOf(entry.id));
                    placeholders.put("item", entry.itemName == null ? "?" : entry.itemName);
                    placeholders.put("amount", String.valueOf(entry.amount));
                    placeholders.put("flags", String.join(plugin.getLanguageManager().getMessage("command.pending-flag-separator"), flags));
                    placeholders.put("sender", entry.sender == null ? "?" : entry.sender);
                    // The item expiry goes to formatTimestamp as stored, while the value from
                    // deadlineOf is divided by 1000 first; a deadline of 5000 is formatted as 5.
                    placeholders.put("deadline", TimeUtil.formatTimestamp(pending.deadlineOf(entry) / 1000L));
                    sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-list-format", placeholders)));
                }
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-list-footer", base)));
            });
            return true;
        }

        // The action is lowercased with Locale.ROOT, so matching does not depend on the server's
        // default locale.
        String action = args[2].toLowerCase(Locale.ROOT);
        // id stays null for clear and is set only for del, so remove receives null when a player's
        // whole queue is cleared.
        Long id = null;
        if (action.equals("del") || action.equals("delete")) {
            if (args.length < 4) {
                sendHelpMessage(sender);
                return true;
            }
            try {
                // A leading "#" is stripped before parsing, so "#12" and "12" name the same entry.
                // Any other non-numeric text, or a value outside long range, gets invalid-id.
                id = Long.parseLong(args[3].startsWith("#") ? args[3].substring(1) : args[3]);
            } catch (NumberFormatException e) {
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-invalid-id")));
                return true;
            }
        } else if (!action.equals("clear")) {
            sendHelpMessage(sender);
            return true;
        }
        // The callback's count is read as follows: negative means the operation failed, zero means
        // nothing matched, and a positive value is the number of entries removed, which the
        // success message shows.
        pending.remove(playerName, id, affected -> {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", playerName);
            placeholders.put("count", String.valueOf(affected));
            if (affected < 0) {
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-query-failed")));
            } else if (affected == 0) {
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-remove-none")));
            } else {
                sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.pending-removed", placeholders)));
            }
        });
        return true;
    }

    // 解析数量
    private int parseAmount(String amountString) {
        // Non-numeric text and values beyond int range both throw and fall back to 1. Parsed
        // values are clamped, so "0" and "-5" become 1, and "2000000" becomes 999999.
        try {
            int amount = Integer.parseInt(amountString);
            return Math.max(1, Math.min(amount, 999999)); // 限制在1-999999之间
        } catch (NumberFormatException e) {
            return 1; // 默认为1
        }
    }

}
