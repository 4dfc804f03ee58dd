// Stand-in for Minecraft's AttributeMap: one entity's attribute instances, saved and loaded as NBT.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /**
     * Fills an instance for every attribute of the supplier up front, so the save method writes
     * all of them; Minecraft creates instances lazily on first lookup and saves only those.
     */
    public AttributeMap(AttributeSupplier supplier) {
        supplier.values.forEach((attribute, base) -> this.instances.put(attribute, new AttributeInstance(attribute, base)));
    }

    public AttributeInstance m_22146_(Attribute attribute) {
        return this.instances.get(attribute);
    }

    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : this.instances.values()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", instance.attribute.name);
            tag.m_128347_("Base", instance.baseValue);
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.modifiers.values()) {
                if (instance.permanent.contains(modifier.id)) {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128362_("UUID", modifier.id);
                    entry.m_128359_("Name", modifier.name);
                    entry.m_128347_("Amount", modifier.m_22218_());
                    entry.m_128405_("Operation", modifier.operation.ordinal());
                    modifiers.add(entry);
                }
            }
            tag.m_128365_("Modifiers", modifiers);
            list.add(tag);
        }
        return list;
    }

    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            for (AttributeInstance instance : this.instances.values()) {
                if (instance.attribute.name.equals(tag.m_128461_("Name"))) {
                    instance.baseValue = tag.m_128459_("Base");
                    ListTag modifiers = tag.m_128437_("Modifiers", Tag.f_178203_);
                    for (int j = 0; j < modifiers.size(); j++) {
                        CompoundTag entry = modifiers.m_128728_(j);
                        instance.m_22120_(entry.m_128342_("UUID"));
                        instance.m_22118_(new AttributeModifier(entry.m_128342_("UUID"), entry.m_128461_("Name"),
                            entry.m_128459_("Amount"), AttributeModifier.Operation.values()[entry.m_128451_("Operation")]));
                    }
                }
            }
        }
    }
}
