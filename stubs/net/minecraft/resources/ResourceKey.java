// Stand-in for Minecraft's registry key: only the location it names.
package net.minecraft.resources;

public class ResourceKey {

    private final ResourceLocation location;

    /**
     * Public and without a registry name here, unlike Minecraft, where keys come from
     * ResourceKey.create.
     */
    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation m_135782_() {
        return location;
    }
}
