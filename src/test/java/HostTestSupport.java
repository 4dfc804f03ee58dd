/*
 * Helpers the tests share for driving an ExampleHost through the text commands passed to run and
 * for reading its replies. summon and hold read the last space-separated token of a reply as an
 * entity id or a slot. inventory, number and drawn pull values out of status or data text, and
 * count and isType query the host's level by entity type name. clear and pad reset or shape the
 * world between steps.
 */
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

// Shared steps for the job tests: summon, hold an item, look at an entity, read a number, clear the world, count entities.
final class HostTestSupport {
    private HostTestSupport() {
    }

    static int summon(ExampleHost host, String type, double x, double y, double z) {
        String reply = host.run("summon " + type + " " + x + " " + y + " " + z);
        // The reply must end with the new entity's id after its last space. Any other ending makes
        // parseInt throw, which fails the calling test.
        return Integer.parseInt(reply.substring(reply.lastIndexOf(' ') + 1));
    }

    static int hold(ExampleHost host, String item, int count) {
        String reply = host.run("give " + item + " " + count);
        // Same reply format as summon, but ending with the slot the item went to. That slot is
        // then selected so the item is held.
        int slot = Integer.parseInt(reply.substring(reply.lastIndexOf(' ') + 1));
        host.run("select " + slot);
        return slot;
    }

    static void lookAt(ExampleHost host, int id) {
        Entity entity = host.level.m_6815_(id);
        // The y aimed at is the entity's m_20186_ plus half its m_20206_.
        host.run("look " + entity.m_20185_() + " " + (entity.m_20186_() + entity.m_20206_() / 2.0F) + " " + entity.m_20189_());
    }

    // The inventory line of the status (the rest of it names textures such as item/anti_sensei_round.png).
    static String inventory(ExampleHost host) {
        return host.run("status").lines().filter(line -> line.startsWith("inventory:")).findFirst().orElseThrow();
    }

    static double number(String text, String key) {
        // Reads the key, a colon, then a signed decimal with an optional exponent. For example,
        // "Lifetime:5990" gives 5990 and "core:100.0f" gives 100.0 without the suffix letter. A
        // missing key returns NaN instead of throwing, so a later assertEquals against a number
        // fails.
        Matcher matcher = Pattern.compile(Pattern.quote(key) + ":(-?[0-9.]+(E-?[0-9]+)?)").matcher(text);
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : Double.NaN;
    }

    static void clear(ExampleHost host) {
        // Removes every entity except the player, then ticks once before checking whether the
        // player needs a respawn.
        host.level.entities().stream().filter(entity -> entity != host.player).forEach(Entity::m_146870_);
        host.run("tick");
        if (!host.player.m_6084_()) {
            host.run("respawn");
        }
        Inventory inventory = host.player.m_150109_();
        // Empties the three stack lists of the inventory by replacing every stack with
        // ItemStack.f_41583_.
        for (List<ItemStack> slots : List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            slots.replaceAll(stack -> ItemStack.f_41583_);
        }
        // Sets m_21153_ from m_21233_, turns sneaking off, and returns to the fixed start position
        // and view that the tests assume.
        host.player.m_21153_(host.player.m_21233_());
        host.run("sneak off");
        host.run("tp 0.5 1 0.5");
        host.run("look 0.5 2.62 10");
    }

    // Vertices the entity's last frame drew with one render type and texture ("entity_translucent ns:textures/..."), 0 if none.
    static int drawn(ExampleHost host, int id, String typeAndTexture) {
        // The multiline pattern finds the status line that begins "entity <id> " and reads the
        // count after the bracketed type and texture. The space after the id stops id 5 from
        // matching a line for entity 50.
        Matcher matcher = Pattern.compile("(?m)^entity " + id + " .*\\[" + Pattern.quote(typeAndTexture) + ": (\\d+)]").matcher(host.run("status"));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    static long count(ExampleHost host, String type) {
        // Only entities for which m_213877_ is false are counted.
        return host.level.entities().stream().filter(entity -> !entity.m_213877_() && isType(entity, type)).count();
    }

    static boolean isType(Entity entity, String type) {
        // Matches on the ":type" ending of the registry key text, so the namespace is ignored.
        // String.valueOf turns a missing key into "null", which matches no type.
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())).endsWith(":" + type);
    }

    static void pad(ExampleHost host, String block, int x, int z) {
        // Sets a 3x3 square of the block at y 1, centred on x and z.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                host.run("setblock " + (x + dx) + " 1 " + (z + dz) + " " + block);
            }
        }
    }
}
