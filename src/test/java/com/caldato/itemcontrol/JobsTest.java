/*
 * Drives each /ic subcommand, the pickup guard and the enable and disable steps through a
 * TestServer that ServerTest.start builds, checking replies, inventory slots, NBT tags on given
 * items and row counts in the SQLite tables. A test starts the plugin, seeds templates with
 * ic.saved, which joins an op named Admin who saves the held item, then dispatches command lines
 * whose colour-stripped replies come back once the scheduler has settled. Each test gets its own
 * temporary folder and database, and ServerTest disables the plugins afterwards.
 */
package com.caldato.itemcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import de.tr7zw.nbtapi.NBTItem;
import standin.StandInPlayer;

/** One test for each job, run through the plugin as the stand-in server starts it. */
class JobsTest extends ServerTest {

    /**
     * Collects the stack sizes of the non-empty inventory slots in slot order, so a gift split
     * over several stacks reads as a list such as 64, 64, 22.
     */
    private static int[] amounts(StandInPlayer player) {
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .mapToInt(ItemStack::getAmount).toArray();
    }

    @Test
    void enableCreatesFilesTablesAndCommandAndDisableSaysSo() throws Exception {
        start();
        assertTrue(new File(ic.dataFolder, "config.yml").isFile());
        assertTrue(new File(ic.dataFolder, "lang/en_us.yml").isFile());
        assertTrue(new File(ic.dataFolder, "lang/zh_cn.yml").isFile());
        // Both tables must exist right after enable and be empty; SQLite rejects a COUNT on a
        // table that was never created, so this also proves initialize ran.
        assertEquals(0, ic.count("item_data") + ic.count("pending_item"));
        assertTrue(ic.consoleLog().contains("[ItemControl] Enabled"));
        // Uses the command's full name where other lines use the ic alias, so both names must
        // reach the same executor.
        assertTrue(ic.console("ItemControl help").contains("/ic list"));
        // consoleLog returns every console line since start, so the disable line is found after
        // the earlier enable line.
        ic.server.disablePlugins();
        assertTrue(ic.consoleLog().contains("[ItemControl] Disabled"));
    }

    @Test
    void languageKeyPicksTheMessages() throws Exception {
        new File(dir, "plugins/ItemControl").mkdirs();
        // Writing config.yml before start makes the plugin read Language zh_cn; ConfigVersion 1.0
        // shares its major version with the default, so the file is kept.
        Files.writeString(new File(dir, "plugins/ItemControl/config.yml").toPath(), "ConfigVersion: '1.0'\nLanguage: zh_cn\n");
        start();
        assertTrue(ic.consoleLog().contains("插件已启用"));
        // endsWith skips the lines reload prints before its final confirmation, such as the
        // template count.
        assertTrue(ic.console("ic reload").endsWith("\n重载完成"));
    }

    @Test
    void helpWithNoArgumentsHelpAndUnknownSubcommand() throws Exception {
        start();
        // A bare ic, ic help and an unknown subcommand must all produce the help text; the line
        // doubles as the assertion message so a failure names the case.
        for (String line : List.of("ic", "ic help", "ic nonsense")) {
            String reply = ic.console(line);
            assertTrue(reply.contains("/ic give <id> <player|*> [amount]"), line);
            assertTrue(reply.contains("/ic pending [player]"), line);
        }
    }

    @Test
    void listGivesConsoleTextAndPlayerTheItemMessage() throws Exception {
        start();
        StandInPlayer admin = ic.saved("sword", Material.DIAMOND_SWORD, "Magic Sword");
        String console = ic.console("ic list");
        assertTrue(console.contains("sword - Magic Sword"), console);
        assertTrue(console.contains("1 item(s)"), console);
        // The same list sent to a player must still show the display name.
        assertTrue(ic.run(admin, "ic list").contains("Magic Sword"));
    }

    @Test
    void reloadReadsTheConfigAndTheTemplatesAgain() throws Exception {
        start();
        StandInPlayer admin = ic.saved("sword", Material.DIAMOND_SWORD, "Magic Sword");
        // Copies the sword row under the id copy straight into item_data, bypassing the plugin, so
        // the plugin does not know it yet.
        ic.sql("INSERT INTO item_data SELECT 'copy', item_serialized, item_name FROM item_data");
        // Before reload the copy is unknown, so give looks ids up in the templates loaded into
        // memory, not in the table.
        assertEquals("No item with id copy", ic.console("ic give copy Admin"));
        assertTrue(ic.console("ic reload").endsWith("Loaded 2 item templates\nReloaded"));
        assertTrue(ic.console("ic give copy Admin").contains("Gave Magic Sword x1 to Admin"));
        // The gift lands in slot 1 because the sword Admin saved is still in the inventory.
        assertEquals(Material.DIAMOND_SWORD, admin.getInventory().getItem(1).getType());
    }

    @Test
    void deleteRemovesTheTemplateAndRefusesAnUnknownId() throws Exception {
        start();
        ic.saved("sword", Material.DIAMOND_SWORD, "Magic Sword");
        assertEquals("Deleted item sword", ic.console("ic del sword"));
        assertEquals(0, ic.count("item_data"));
        // A second delete of the same id gets the unknown-id reply instead of deleting nothing
        // quietly.
        assertEquals("No item with id sword", ic.console("ic del sword"));
    }

    @Test
    void saveMakesIdsFromTheNameAndRefusesEmptyHandsAndConsole() throws Exception {
        start();
        StandInPlayer admin = ic.server.join("Admin", true);
        admin.getInventory().setItemInHand(TestServer.item(Material.DIAMOND_SWORD, 1, "§bMagic Sword"));
        // The id is the stripped name lower-cased with the space as an underscore; saving again
        // without an id appends _1, then _2, while an explicit id already taken is refused.
        assertEquals("Saved Magic Sword as magic_sword", ic.run(admin, "ic save"));
        assertEquals("Saved Magic Sword as magic_sword_1", ic.run(admin, "ic save"));
        assertEquals("Saved Magic Sword as magic_sword_2", ic.run(admin, "ic save"));
        assertEquals("An item with id magic_sword already exists", ic.run(admin, "ic save magic_sword"));
        admin.getInventory().setItemInHand(null);
        assertEquals("Hold an item in your hand", ic.run(admin, "ic save other"));
        // The console has no hand to save from, so it is refused whatever the arguments.
        assertEquals("Only players can use this command", ic.console("ic save other"));
    }

    @Test
    void giveSplitsStacksAndRefusesUnknownIds() throws Exception {
        start();
        ic.saved("gem", Material.DIAMOND, "Gem");
        StandInPlayer alice = ic.server.join("Alice", false);
        assertTrue(ic.console("ic give gem Alice 150").contains("Gave Gem x150 to Alice"));
        // 150 diamonds become stacks of at most 64: 150 - 64 - 64 = 22, so three slots hold 64, 64
        // and 22.
        assertEquals(List.of(64, 64, 22), Arrays.stream(amounts(alice)).boxed().toList());
        assertTrue(TestServer.text(alice.getMessages()).contains("You received Gem x150"));
        assertEquals("No item with id nope", ic.console("ic give nope Alice"));
    }

    @Test
    void lockTagsTheOwnerAndAddsLockLore() throws Exception {
        start();
        ic.saved("sword", Material.DIAMOND_SWORD, "Magic Sword");
        StandInPlayer carl = ic.server.join("Carl", false);
        ic.console("ic lock sword Carl");
        ItemStack item = carl.getInventory().getItem(0);
        assertEquals("Carl", new NBTItem(item).getString("ic_lock_owner"));
        // The owner is stored as the ic_lock_owner NBT string, and the lore gets exactly one line
        // naming the owner.
        assertEquals(List.of("Owner: Carl"), TestServer.text(item.getItemMeta().getLore()).lines().toList());
    }

    @Test
    void timeTagsTheExpiryAndRefusesBadMinutes() throws Exception {
        start();
        ic.saved("sword", Material.DIAMOND_SWORD, "Magic Sword");
        StandInPlayer carl = ic.server.join("Carl", false);
        // now is read before the command, so a 5-minute expiry must fall between now + 300 and now
        // + 302, leaving two seconds for the command itself.
        long now = System.currentTimeMillis() / 1000;
        ic.console("ic time sword 5 Carl");
        ItemStack item = carl.getInventory().getItem(0);
        long expire = new NBTItem(item).getLong("ic_expire_time");
        assertTrue(expire >= now + 300 && expire <= now + 302, String.valueOf(expire));
        assertTrue(TestServer.text(item.getItemMeta().getLore()).startsWith("Expires: "));
        assertEquals("Please enter a valid number", ic.console("ic time sword x Carl"));
        // A non-number and zero minutes get different replies, and neither gives an item.
        assertEquals("The minutes must be positive", ic.console("ic time sword 0 Carl"));
    }

    @Test
    void allTagsOwnerAndExpiry() throws Exception {
        start();
        ic.saved("sword", Material.DIAMOND_SWORD, "Magic Sword");
        StandInPlayer carl = ic.server.join("Carl", false);
        ic.console("ic all sword 5 Carl");
        NBTItem nbt = new NBTItem(carl.getInventory().getItem(0));
        assertEquals("Carl", nbt.getString("ic_lock_owner"));
        assertTrue(nbt.getLong("ic_expire_time") > System.currentTimeMillis() / 1000);
        // The owner and the expiry each add one lore line, giving two.
        assertEquals(2, carl.getInventory().getItem(0).getItemMeta().getLore().size());
    }

    @Test
    void offlineTargetGetsThePendingGiftOnJoin() throws Exception {
        start();
        ic.saved("gem", Material.DIAMOND, "Gem");
        ic.server.join("Bob", false);
        // Bob joins once so the name is known, then leaves so the gift has to wait.
        ic.server.quit("Bob");
        // Arguments read as id gem, 5 minutes, target Bob and amount 2; an offline target turns
        // the gift into a pending_item row.
        assertTrue(ic.console("ic all gem 5 Bob 2").startsWith("Bob is offline: Gem x2 is kept for 15 day(s)"));
        // A 20-character name is refused before anything is stored, so the count stays at 1.
        assertEquals("Invalid player name: ThisNameIsFarTooLong", ic.console("ic give gem ThisNameIsFarTooLong"));
        assertEquals(1, ic.count("pending_item"));
        StandInPlayer bob = ic.server.join("Bob", false);
        // Advancing 40 ticks lets the delivery started on join run; it takes the row out and
        // applies the lock and expiry stored with it.
        ic.server.getScheduler().advance(40);
        assertEquals("You received a pending item: Gem x2", TestServer.text(bob.getMessages()));
        NBTItem nbt = new NBTItem(bob.getInventory().getItem(0));
        assertEquals("Bob", nbt.getString("ic_lock_owner"));
        assertTrue(nbt.hasKey("ic_expire_time"));
        assertEquals(0, ic.count("pending_item"));
    }

    @Test
    void pendingListsAndRemovesGifts() throws Exception {
        start();
        ic.saved("gem", Material.DIAMOND, "Gem");
        // Three gifts to offline names: Bob gets 3 plain and 1 locked, Dan gets 1.
        ic.console("ic give gem Bob 3");
        ic.console("ic lock gem Bob");
        ic.console("ic give gem Dan");
        // The summary lower-cases the name and counts Bob's 2 rows and 3 + 1 = 4 items.
        assertTrue(ic.console("ic pending").contains("bob - 2 entr(ies), 4 item(s)"));
        String bob = ic.console("ic pending Bob");
        // Entries are numbered by the table's AUTOINCREMENT id, so the first two rows are #1 and
        // #2.
        assertTrue(bob.contains("#1 Gem x3 [plain] from CONSOLE"), bob);
        assertTrue(bob.contains("#2 Gem x1 [locked] from CONSOLE"), bob);
        assertTrue(ic.console("ic pending Bob del #2").endsWith("\nRemoved 1 pending item(s) of Bob"));
        // Once #2 is gone, deleting it again matches no row.
        assertEquals("Nothing matched", ic.console("ic pending Bob del #2"));
        assertTrue(ic.console("ic pending Dan clear").endsWith("\nRemoved 1 pending item(s) of Dan"));
        // clear removes all of Dan's rows, leaving only Bob's #1.
        assertEquals(1, ic.count("pending_item"));
    }

    @Test
    void timedCleanupRemovesExpiredRowsIntoTheLog() throws Exception {
        start();
        ic.saved("gem", Material.DIAMOND, "Gem");
        ic.console("ic give gem Bob");
        // Moves created_at back 16 days, at 86400000 milliseconds per day, past the 15-day keep
        // time.
        ic.sql("UPDATE pending_item SET created_at = created_at - 16 * 86400000");
        // 20 * 60 * 60 ticks is one hour at 20 ticks per second, during which the timed cleanup
        // must run.
        ic.server.getScheduler().advance(20 * 60 * 60);
        assertEquals(0, ic.count("pending_item"));
        // Each removed row is written to pending-expired.log in the data folder.
        assertTrue(Files.readString(new File(ic.dataFolder, "pending-expired.log").toPath()).contains("Gem"));
    }

    @Test
    void tabCompletesEachArgument() throws Exception {
        start();
        StandInPlayer admin = ic.saved("sword", Material.DIAMOND_SWORD, "Magic Sword");
        ic.server.join("Alice", false);
        // The trailing space makes the last argument empty, so every subcommand matches.
        assertTrue(ic.server.tabComplete(admin, "ic ").containsAll(List.of("help", "give", "time", "pending")));
        assertEquals(List.of("sword"), ic.server.tabComplete(admin, "ic give s"));
        // The target slot offers online names plus *.
        assertTrue(ic.server.tabComplete(admin, "ic give sword ").containsAll(List.of("*", "Admin", "Alice")));
        // After the id, time reads minutes, and after the target give reads an amount; both offer
        // fixed values.
        assertFalse(ic.server.tabComplete(admin, "ic time sword ").isEmpty());
        assertFalse(ic.server.tabComplete(admin, "ic give sword Alice ").isEmpty());
        // The slot after pending's player name offers the two actions.
        assertTrue(ic.server.tabComplete(admin, "ic pending Alice ").containsAll(List.of("clear", "del")));
    }

    @Test
    void lockedItemIsBlockedForAnotherPlayerOnPickup() throws Exception {
        start();
        StandInPlayer bob = ic.server.join("Bob", false);
        // Alice owns the item and the zero expiry leaves out the expiry tag, so only the lock
        // applies to Bob.
        EntityPickupItemEvent event = new EntityPickupItemEvent(bob,
                ic.server.getWorld().dropItemNaturally(bob.getLocation(), TestServer.tagged("Alice", 0)));
        ic.server.getPluginManager().callEvent(event);
        assertTrue(event.isCancelled());
        assertEquals("This item belongs to someone else", TestServer.text(bob.getMessages()));
    }

    @Test
    void withoutTheSchedulerThePluginSaysSoAndDisables() throws Exception {
        // Hides the scheduler interface from the plugin's class loader, so enable logs the notice
        // and disables the plugin, after which its command completes nothing.
        start("pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler");
        assertTrue(ic.consoleLog().contains("YukiNoaAPI with the scheduler is required, disabling"));
        assertFalse(ic.plugin.isEnabled());
        assertTrue(ic.server.tabComplete(ic.server.getConsoleSender(), "ic ").isEmpty());
    }

    @Test
    void eachCommandChecksItsPermission() throws Exception {
        start();
        StandInPlayer bob = ic.server.join("Bob", false);
        // Bob is no op and the id a was never saved, so the permission reply proves each
        // subcommand checks permission before its arguments.
        for (String line : List.of("ic list", "ic reload", "ic del a", "ic save", "ic give a Bob",
                "ic lock a Bob", "ic time a 5 Bob", "ic all a 5 Bob", "ic pending")) {
            assertEquals("You do not have permission", ic.run(bob, line), line);
        }
    }
}
