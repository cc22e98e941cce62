/*
 * Checks the rules and edge cases under the commands and listeners: lenient amount parsing, id
 * making on save, how each item event treats expired and locked items, delivery and write-back of
 * pending gifts, config version handling and language detection. Items carrying the plugin's NBT
 * tags come from TestServer.tagged, and events are fired straight through the plugin manager.
 */
package com.caldato.itemcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import de.tr7zw.nbtapi.NBTItem;
import standin.StandInPlayer;
import standin.StandInScheduler;

/** The rules, branches and error paths the jobs rest on. */
class RulesTest extends ServerTest {

    /**
     * An expiry of 1000 epoch seconds lies long before now, so any item tagged with it counts as
     * expired.
     */
    private static final long PAST = 1000;

    /**
     * Puts the stack on the ground as an item entity at the player's location, ready for pickup or
     * drop events.
     */
    private Item ground(StandInPlayer near, ItemStack stack) {
        return ic.server.getWorld().dropItemNaturally(near.getLocation(), stack);
    }

    private String fire(StandInPlayer player, org.bukkit.event.Event event) {
        // Remembers the message count first so only the replies this event caused are returned; an
        // event that says nothing gives an empty string.
        int from = player.getMessages().size();
        ic.server.getPluginManager().callEvent(event);
        return TestServer.text(player.getMessages().subList(from, player.getMessages().size()));
    }

    @Test
    void amountsAreParsedLeniently() throws Exception {
        start();
        ic.saved("gem", Material.DIAMOND, "Gem");
        ic.server.join("Alice", false);
        assertTrue(ic.console("ic give gem Alice abc").contains("Gave Gem x1 to Alice"));
        assertTrue(ic.console("ic give gem Alice 0").contains("Gave Gem x1 to Alice"));
        // A non-number and 0 both fall back to 1, and 2000000 is capped at 999999.
        assertTrue(ic.console("ic give gem Alice 2000000").contains("Gave Gem x999999 to Alice"));
    }

    @Test
    void savedIdsDropColoursAndSpecialsAndFallBackToTheMaterial() throws Exception {
        start();
        StandInPlayer admin = ic.saved("unused", Material.STONE, "x");
        admin.getInventory().setItemInHand(TestServer.item(Material.DIAMOND_SWORD, 1, "§6Fire  Sword!"));
        // The colour code is dropped, the double space becomes a single underscore and ! is
        // dropped, giving fire_sword.
        assertEquals("Saved Fire  Sword! as fire_sword", ic.run(admin, "ic save"));
        admin.getInventory().setItemInHand(TestServer.item(Material.DIAMOND_SWORD, 1, "§c!!!"));
        // No letter or digit is left of !!!, so the id falls back to the material name
        // lower-cased.
        assertEquals("Saved !!! as diamond_sword", ic.run(admin, "ic save"));
        assertTrue(ic.run(admin, "ic save fire_sword").contains("fire_sword"));
        // The taken id is refused, leaving three rows: unused, fire_sword and diamond_sword.
        assertEquals(3, ic.count("item_data"));
    }

    @Test
    void pickupRemovesExpiredItemsBeforeCheckingTheLock() throws Exception {
        start();
        StandInPlayer bob = ic.server.join("Bob", false);
        Item expired = ground(bob, TestServer.tagged("Alice", PAST));
        EntityPickupItemEvent event = new EntityPickupItemEvent(bob, expired);
        // The item is also locked to Alice, but the expiry reply is the one Bob gets, so expiry is
        // checked first and the entity is removed.
        assertEquals("This item has expired and was removed", fire(bob, event));
        assertTrue(event.isCancelled());
        assertFalse(expired.isValid());

        Item own = ground(bob, TestServer.tagged("Bob", 0));
        EntityPickupItemEvent owner = new EntityPickupItemEvent(bob, own);
        // The owner picks up his own locked item without a message or a cancel.
        assertEquals("", fire(bob, owner));
        assertFalse(owner.isCancelled());
    }

    @Test
    void legacyPickupEventIsCheckedWhenTheNewOneIsMissing() throws Exception {
        // Hides EntityPickupItemEvent so the plugin has to check PlayerPickupItemEvent; the locked
        // item stays on the ground.
        start("org.bukkit.event.entity.EntityPickupItemEvent");
        StandInPlayer bob = ic.server.join("Bob", false);
        Item locked = ground(bob, TestServer.tagged("Alice", 0));
        PlayerPickupItemEvent event = new PlayerPickupItemEvent(bob, locked);
        assertEquals("This item belongs to someone else", fire(bob, event));
        assertTrue(event.isCancelled());
        assertTrue(locked.isValid());
    }

    @Test
    void clickClearsExpiredItemsAndDropsLockedOnesATickLater() throws Exception {
        start();
        StandInPlayer bob = ic.server.join("Bob", false);
        bob.getInventory().setItem(3, TestServer.tagged(null, PAST));
        InventoryClickEvent expired = new InventoryClickEvent(bob, 3);
        assertEquals("This item has expired and was removed", fire(bob, expired));
        assertTrue(expired.isCancelled());
        // Clicking an expired item with no owner cancels the click and empties slot 3 at once.
        assertNull(bob.getInventory().getItem(3));

        bob.getInventory().setItem(4, TestServer.tagged("Alice", 0));
        InventoryClickEvent locked = new InventoryClickEvent(bob, 4);
        assertEquals("This item belongs to someone else", fire(bob, locked));
        assertTrue(locked.isCancelled());
        // The locked item is not dropped during the click itself: the world stays empty until one
        // tick passes, then slot 4 is empty and the dropped item keeps Alice's tag.
        assertTrue(ic.server.getWorld().getItems().isEmpty());
        ic.server.getScheduler().advance(1);
        assertNull(bob.getInventory().getItem(4));
        assertEquals("Alice", new NBTItem(ic.server.getWorld().getItems().get(0).getItemStack())
                .getString("ic_lock_owner"));
    }

    @Test
    void useAndAttackWithAnExpiredItemClearEveryExpiredStack() throws Exception {
        start();
        StandInPlayer bob = ic.server.join("Bob", false);
        StandInPlayer alice = ic.server.join("Alice", false);
        bob.getInventory().setItem(0, TestServer.tagged(null, PAST));
        bob.getInventory().setItem(5, TestServer.tagged("Bob", PAST));
        // Slots 0 and 5 are expired, slot 6 expires in 600 seconds.
        bob.getInventory().setItem(6, TestServer.tagged(null, System.currentTimeMillis() / 1000 + 600));
        PlayerInteractEvent use = new PlayerInteractEvent(bob, bob.getInventory().getItem(0));
        assertEquals("This item has expired and was removed", fire(bob, use));
        assertTrue(use.isCancelled());
        // Using the item in slot 0 also clears slot 5, though Bob owns it, and leaves slot 6.
        assertNull(bob.getInventory().getItem(5));
        assertTrue(bob.getInventory().getItem(6) != null);

        bob.getInventory().setItem(0, TestServer.tagged(null, PAST));
        EntityDamageByEntityEvent attack = new EntityDamageByEntityEvent(bob, alice);
        assertEquals("This item has expired and was removed", fire(bob, attack));
        assertTrue(attack.isCancelled());
        // An attack with an expired item in hand clears it the same way.
        assertNull(bob.getInventory().getItem(0));

        bob.getInventory().setItem(0, TestServer.tagged("Alice", 0));
        EntityDamageByEntityEvent lockedAttack = new EntityDamageByEntityEvent(bob, alice);
        assertEquals("This item belongs to someone else", fire(bob, lockedAttack));
        assertTrue(lockedAttack.isCancelled());
        PlayerInteractEvent lockedUse = new PlayerInteractEvent(alice, TestServer.tagged("Alice", 0));
        // Alice using her own locked item gets no message and no cancel.
        assertEquals("", fire(alice, lockedUse));
        assertFalse(lockedUse.isCancelled());
        // Bukkit hands a click at the air in already cancelled, though the item in hand is used.
        PlayerInteractEvent airUse = new PlayerInteractEvent(bob, TestServer.tagged("Alice", 0));
        airUse.setCancelled(true);
        // Though the event arrives cancelled, the listener still sends the lock reply.
        assertEquals("This item belongs to someone else", fire(bob, airUse));
    }

    @Test
    void dropMakesExpiredItemsVanishAndLetsLockedOnesGo() throws Exception {
        start();
        StandInPlayer bob = ic.server.join("Bob", false);
        Item expired = ground(bob, TestServer.tagged(null, PAST));
        PlayerDropItemEvent drop = new PlayerDropItemEvent(bob, expired);
        assertEquals("This item has expired and was removed", fire(bob, drop));
        // The drop is not cancelled, but the expired item entity is removed.
        assertFalse(drop.isCancelled());
        assertFalse(expired.isValid());

        Item locked = ground(bob, TestServer.tagged("Alice", 0));
        PlayerDropItemEvent lockedDrop = new PlayerDropItemEvent(bob, locked);
        // Dropping an item locked to someone else goes ahead without a message.
        assertEquals("", fire(bob, lockedDrop));
        assertFalse(lockedDrop.isCancelled());
        assertTrue(locked.isValid());
    }

    @Test
    void pendingStoreWarnsForNewNamesAndStarNeedsSomeoneOnline() throws Exception {
        start();
        ic.saved("gem", Material.DIAMOND, "Gem");
        // With Admin gone nobody is online, which the * target needs.
        ic.server.quit("Admin");
        // A name that never joined is still stored, with a warning at the end of the reply.
        assertTrue(ic.console("ic give gem Zed").endsWith("Warning: Zed has never joined this server"));
        assertEquals(1, ic.count("pending_item"));
        assertEquals("No players are online", ic.console("ic give gem *"));
    }

    @Test
    void pendingRowsPastTheirDaysAreNotDelivered() throws Exception {
        start();
        ic.saved("gem", Material.DIAMOND, "Gem");
        ic.console("ic give gem Bob");
        // Puts the row 16 days back, beyond the 15 days a gift is kept.
        ic.sql("UPDATE pending_item SET created_at = created_at - 16 * 86400000");
        StandInPlayer bob = ic.server.join("Bob", false);
        ic.server.getScheduler().advance(40);
        assertNull(bob.getInventory().getItem(0));
        // After the join delay the stale row gives Bob nothing and no message.
        assertEquals("", TestServer.text(bob.getMessages()));
    }

    /** Ticks until the join's delivery has taken the rows out of the table, before they are given. */
    private void claimOnJoin(String name) throws Exception {
        // Ticks one at a time and waits for async work before counting again; the loop only ends
        // once the table is empty.
        ic.server.join(name, false);
        StandInScheduler scheduler = ic.server.getScheduler();
        while (ic.count("pending_item") > 0) {
            scheduler.tick();
            scheduler.awaitAsync();
        }
    }

    @Test
    void claimedGiftsAreWrittenBackWhenThePlayerLeavesOrTheServerStops() throws Exception {
        start();
        ic.saved("gem", Material.DIAMOND, "Gem");
        ic.console("ic give gem Bob 2");
        claimOnJoin("Bob");
        ic.server.quit("Bob");
        // Quitting while the claimed gift is held writes it back as one row; settle waits for that
        // work.
        ic.server.getScheduler().settle();
        assertEquals(1, ic.count("pending_item"));

        claimOnJoin("Bob");
        ic.server.disablePlugins();
        // Disabling writes the claimed gift back too and logs the count.
        assertTrue(ic.consoleLog().contains("Restored 1 pending item(s)"));
        assertEquals(1, ic.count("pending_item"));
    }

    private String configAfterStart(String config) throws Exception {
        // Writes the given config and an edited en_us.yml, starts and stops the plugin, and
        // returns both files joined so a caller can tell whether the language file was replaced.
        File folder = new File(dir, "plugins/ItemControl");
        new File(folder, "lang").mkdirs();
        Files.writeString(new File(folder, "config.yml").toPath(), config);
        Files.writeString(new File(folder, "lang/en_us.yml").toPath(), "edited: true\n");
        start();
        ic.server.disablePlugins();
        return Files.readString(new File(folder, "config.yml").toPath()) + Files.readString(new File(folder, "lang/en_us.yml").toPath());
    }

    @Test
    void configIsReplacedOnlyWhenItsMajorVersionDiffers() throws Exception {
        // 1.7 shares major 1 with 1.0.0, so the edited file survives.
        assertTrue(configAfterStart("ConfigVersion: '1.7'\nLanguage: en_us\n").contains("edited: true"));
        // 0.9 has major 0, so the files are replaced and the log names both versions.
        assertFalse(configAfterStart("ConfigVersion: '0.9'\nLanguage: en_us\n").contains("edited: true"));
        assertTrue(ic.consoleLog().contains("Major version changed (0.9 → 1.0.0)"));
        // With no ConfigVersion key the written config carries version 1.0.
        assertTrue(configAfterStart("Language: en_us\n").contains("ConfigVersion: '1.0'"));
    }

    @Test
    void defaultLanguageFollowsTheSystemLocale() throws Exception {
        ic = new TestServer(dir);
        // The TestServer constructor sets the locale to US, so the Chinese locale is set after it
        // and before start, then reset so later tests read English.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            ic.start();
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertTrue(ic.consoleLog().contains("Auto-detected system language: zh_cn"));
        assertTrue(ic.consoleLog().contains("插件已启用"));
    }
}
