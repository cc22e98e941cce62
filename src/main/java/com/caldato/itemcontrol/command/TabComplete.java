/*
 * Suggests the next argument of /ItemControl. The first argument is a subcommand; after it come
 * saved item ids, online player names (with "*" where every player can be named), minutes,
 * amounts and the pending actions, in the order each subcommand reads them. Only suggestions
 * that start with what was typed are returned, compared without letter case.
 */
package com.caldato.itemcontrol.command;

import com.caldato.itemcontrol.ItemControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TabComplete implements TabCompleter {

    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "help", "list", "reload", "del", "save", "give", "lock", "time", "all", "pending");
    /** What each argument after the subcommand is, in the order the subcommand reads them. */
    private static final Map<String, List<String>> ARGUMENTS = Map.of(
            "del", List.of("id"),
            "delete", List.of("id"),
            "give", List.of("id", "target", "amount"),
            "lock", List.of("id", "target", "amount"),
            "time", List.of("id", "minutes", "target", "amount"),
            "all", List.of("id", "minutes", "target", "amount"),
            "pending", List.of("player", "action"));

    private final ItemControl plugin;

    public TabComplete(ItemControl plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }
        List<String> layout = ARGUMENTS.getOrDefault(args[0].toLowerCase(Locale.ROOT), List.of());
        if (args.length - 1 > layout.size()) {
            return new ArrayList<>();
        }
        String typed = args[args.length - 1];
        switch (layout.get(args.length - 2)) {
            case "id":
                return filter(plugin.getDataManager().getAllItemIds(), typed);
            case "target":
                return filter(playerNames(true), typed);
            case "player":
                return filter(playerNames(false), typed);
            case "minutes":
                return filter(Arrays.asList("10", "60", "1440"), typed);
            case "amount":
                return filter(Arrays.asList("1", "16", "32", "64"), typed);
            default:
                return filter(Arrays.asList("del", "clear"), typed);
        }
    }

    private static List<String> playerNames(boolean withAll) {
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            names.add(player.getName());
        }
        if (withAll) {
            names.add("*");
        }
        return names;
    }

    private static List<String> filter(Collection<String> options, String typed) {
        String prefix = typed.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                result.add(option);
            }
        }
        result.sort(null);
        return result;
    }
}
