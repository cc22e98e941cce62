/*
 * Forwards the newer pickup event to the shared pickup check in Events. Only players are checked;
 * other entities that pick items up are left alone.
 */
package com.caldato.itemcontrol.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;

public class PickupListener implements Listener {

    private final Events events;

    public PickupListener(Events events) {
        this.events = events;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player player) {
            events.handlePickup(player, event.getItem(), event);
        }
    }
}
