// Stand-in for YukiNoaAPI, with only the members ItemControl calls, doing the real work on the stand-in server.
package pers.tany.yukinoaapi.interfacepart.jsonText;

import org.bukkit.entity.Player;

import pers.tany.yukinoaapi.interfacepart.other.IString;

public final class IBungee {

    private IBungee() {
    }

    /**
     * Sends the coloured message with the placeholder part replaced by the item part, which shows
     * the item's data on hover. The stand-in player has no chat hover, so the data follows the
     * line after "hover: ".
     */
    public static void sendPartItemNBTMessage(Player player, String message, String part, String itemText, String itemNBT) {
        player.sendMessage(IString.color(message).replace(part, itemText) + " (hover: " + itemNBT + ")");
    }
}
