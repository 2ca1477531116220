// Stand-in for Minecraft's client-side world: only its dimension's key.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;

public class ClientLevel {

    private final ResourceKey dimension;

    public ClientLevel(ResourceKey dimension) {
        this.dimension = dimension;
    }

    public ResourceKey m_46472_() {
        return dimension;
    }
}
