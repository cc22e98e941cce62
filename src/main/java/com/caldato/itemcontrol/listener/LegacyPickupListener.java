/*
 * Forwards the older pickup event to the shared pickup check in Events, so expiry and owner locks
 * also apply when picking items up.
 */
package com.caldato.itemcontrol.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * 旧版拾取事件监听器（PlayerPickupItemEvent）
 */
public class LegacyPickupListener implements Listener {

    private final Events events;

    public LegacyPickupListener(Events events) {
        this.events = events;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        // The event itself is passed as the cancellable that handlePickup cancels.
        events.handlePickup(event.getPlayer(), event.getItem(), event);
    }
}
