// Stand-in for Minecraft's EntityModelSet: bakes model layers from their definitions (the player's, then those registered).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> registered) {
        // Holds only the two player layers and those passed in; Minecraft fills every vanilla
        // layer.
        this.roots.put(ModelLayers.f_171162_, LayerDefinition.m_171565_(PlayerModel.createMesh(false), 64, 64));
        this.roots.put(ModelLayers.f_171166_, LayerDefinition.m_171565_(PlayerModel.createMesh(true), 64, 64));
        this.roots.putAll(registered);
    }

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition definition = this.roots.get(layer);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return definition.bakeRoot();
    }
}
