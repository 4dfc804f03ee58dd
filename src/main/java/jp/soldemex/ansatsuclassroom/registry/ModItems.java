/*
 * Declares every item of the mod in one DeferredRegister under the "ansatsu_classroom" namespace,
 * with each entry held as a RegistryObject whose supplier builds the item only when Forge runs
 * item registration. register(modBus) attaches that deferred register to the mod event bus. It
 * must run during mod construction: if it does not, none of the suppliers execute, and calling
 * get() on any field here throws. Entries are custom item subclasses, plain Item instances with no
 * behaviour of their own, BlockItems wrapping ModBlocks entries, or spawn eggs bound to
 * ModEntities types.
 */
package jp.soldemex.ansatsuclassroom.registry;

import jp.soldemex.ansatsuclassroom.world.item.AiPowerCellItem;
import jp.soldemex.ansatsuclassroom.world.item.AiTargetingHandgunItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiBarrierConnectorItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiCaptureLauncherItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiGrenadeItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiKnifeItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiRifleItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiShotgunItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiSmgItem;
import jp.soldemex.ansatsuclassroom.world.item.AntiSenseiSniperItem;
import jp.soldemex.ansatsuclassroom.world.item.AssassinOutfitItem;
import jp.soldemex.ansatsuclassroom.world.item.ClassERollCallItem;
import jp.soldemex.ansatsuclassroom.world.item.ClassEStudentRegisterItem;
import jp.soldemex.ansatsuclassroom.world.item.InfiniteMagazineItem;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiPhoneItem;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiSpawnEggItem;
import jp.soldemex.ansatsuclassroom.world.item.PuzzleRingItem;
import jp.soldemex.ansatsuclassroom.world.item.SpecialBeamProjectorItem;
import jp.soldemex.ansatsuclassroom.world.item.StudentIdItem;
import jp.soldemex.ansatsuclassroom.world.item.WorldEndSetterItem;
import jp.soldemex.ansatsuclassroom.world.item.WoundSaltItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * Each name passed to ITEMS.register becomes the id "ansatsu_classroom:<name>". Names must be
     * unique within this register, because DeferredRegister rejects a name registered twice while
     * these static initialisers run.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ansatsu_classroom");

    /**
     * Suppliers are lambdas, so loading this class builds no Item. Each call also makes its own
     * new Item.Properties(), so no two entries share a properties object.
     */
    public static final RegistryObject<Item> STUDENT_ID = ITEMS.register("student_id", () -> new StudentIdItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ANTI_SENSEI_KNIFE = ITEMS.register("anti_sensei_knife", () -> new AntiSenseiKnifeItem(new Item.Properties().m_41487_(16)));
    /**
     * The three plain Item entries (round, shell, heavy round) carry no logic here. They differ
     * from each other only by name, and each passes 64 to m_41487_.
     */
    public static final RegistryObject<Item> ANTI_SENSEI_ROUND = ITEMS.register("anti_sensei_round", () -> new Item(new Item.Properties().m_41487_(64)));
    /**
     * Each entry that chains m_41503_ passes its own value: 960 here, then 780, 640, 560, 720,
     * 420, 320, 180 and 160 further down. Changing one of them affects only that entry.
     */
    public static final RegistryObject<Item> ANTI_SENSEI_RIFLE = ITEMS.register("anti_sensei_rifle", () -> new AntiSenseiRifleItem(new Item.Properties().m_41487_(1).m_41503_(960)));
    public static final RegistryObject<Item> ANTI_SENSEI_SMG = ITEMS.register("anti_sensei_smg", () -> new AntiSenseiSmgItem(new Item.Properties().m_41487_(1).m_41503_(780)));
    public static final RegistryObject<Item> ANTI_SENSEI_SHELL = ITEMS.register("anti_sensei_shell", () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> ANTI_SENSEI_SHOTGUN = ITEMS.register("anti_sensei_shotgun", () -> new AntiSenseiShotgunItem(new Item.Properties().m_41487_(1).m_41503_(640)));
    public static final RegistryObject<Item> ANTI_SENSEI_HEAVY_ROUND = ITEMS.register("anti_sensei_heavy_round", () -> new Item(new Item.Properties().m_41487_(64)));
    /**
     * This is the only entry that calls m_41486_, and it passes no argument.
     */
    public static final RegistryObject<Item> CREATIVE_INFINITE_MAGAZINE = ITEMS.register("creative_infinite_magazine",
        () -> new InfiniteMagazineItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> ANTI_SENSEI_SNIPER = ITEMS.register("anti_sensei_sniper", () -> new AntiSenseiSniperItem(new Item.Properties().m_41487_(1).m_41503_(560)));
    public static final RegistryObject<Item> AI_TARGETING_HANDGUN = ITEMS.register("ai_targeting_handgun", () -> new AiTargetingHandgunItem(new Item.Properties().m_41487_(1).m_41503_(720)));
    public static final RegistryObject<Item> AI_POWER_CELL = ITEMS.register("ai_power_cell", () -> new AiPowerCellItem(new Item.Properties().m_41487_(1)));

    /**
     * Both grenades use AntiSenseiGrenadeItem and the same m_41487_(16). They differ only by the
     * boolean constructor argument: false here and true for the powder-packed entry. Any
     * difference in behaviour therefore comes from that class acting on the flag.
     */
    public static final RegistryObject<Item> ANTI_SENSEI_GRENADE = ITEMS.register("anti_sensei_grenade", () -> new AntiSenseiGrenadeItem(new Item.Properties().m_41487_(16), false));
    public static final RegistryObject<Item> POWDER_PACKED_ANTI_SENSEI_GRENADE = ITEMS.register("powder_packed_anti_sensei_grenade", () -> new AntiSenseiGrenadeItem(new Item.Properties().m_41487_(16), true));

    public static final RegistryObject<Item> ANTI_SENSEI_CAPTURE_LAUNCHER = ITEMS.register("anti_sensei_capture_launcher", () -> new AntiSenseiCaptureLauncherItem(new Item.Properties().m_41487_(1).m_41503_(420)));
    public static final RegistryObject<Item> ANTI_SENSEI_BARRIER_CONNECTOR = ITEMS.register("anti_sensei_barrier_connector", () -> new AntiSenseiBarrierConnectorItem(new Item.Properties().m_41487_(1)));
        /**
         * This entry is indented differently from its neighbours but is an ordinary static field
         * of this class, like the others.
         */
        public static final RegistryObject<Item> SPECIAL_BEAM_PROJECTOR = ITEMS.register("special_beam_projector", () -> new SpecialBeamProjectorItem(new Item.Properties().m_41487_(1).m_41503_(320)));

    /**
     * The three outfit entries share one class and differ only by the Tier constant passed in.
     * They pass a bare Item.Properties, so any further settings come from AssassinOutfitItem
     * itself.
     */
    public static final RegistryObject<Item> ASSASSIN_OUTFIT = ITEMS.register("assassin_outfit", () -> new AssassinOutfitItem(
        AssassinOutfitItem.Tier.STANDARD, new Item.Properties()));
    public static final RegistryObject<Item> ASSASSIN_OUTFIT_LATEST = ITEMS.register("assassin_outfit_latest", () -> new AssassinOutfitItem(
        AssassinOutfitItem.Tier.LATEST, new Item.Properties()));
    public static final RegistryObject<Item> ASSASSIN_OUTFIT_PHANTOM = ITEMS.register("assassin_outfit_phantom", () -> new AssassinOutfitItem(
        AssassinOutfitItem.Tier.PHANTOM, new Item.Properties()));

    /**
     * The register item and the roll-call item each get their own class. Both pass m_41487_(1) and
     * no m_41503_ value.
     */
    public static final RegistryObject<Item> CLASS_E_STUDENT_REGISTER = ITEMS.register("class_e_student_register", () ->
        new ClassEStudentRegisterItem(new Item.Properties().m_41487_(1)));
        public static final RegistryObject<Item> CLASS_E_ROLL_CALL = ITEMS.register("class_e_roll_call", () ->
            new ClassERollCallItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> WOUND_SALT = ITEMS.register("wound_salt",
        () -> new WoundSaltItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> PUZZLE_RING = ITEMS.register("puzzle_ring",
        () -> new PuzzleRingItem(new Item.Properties().m_41487_(1).m_41503_(180)));

        public static final RegistryObject<Item> KOROSENSEI_PHONE = ITEMS.register("korosensei_phone",
            () -> new KorosenseiPhoneItem(new Item.Properties().m_41487_(1).m_41503_(160)));
        public static final RegistryObject<Item> WORLD_END_SETTER = ITEMS.register("world_end_setter",
            () -> new WorldEndSetterItem(new Item.Properties().m_41487_(1)));

    /**
     * get() on the ModBlocks entry is called inside the supplier, not when the field is
     * initialised. This works only because Forge registers blocks before items. Moving the get()
     * call out of the lambda would throw, because the block would not yet exist when this class
     * loads.
     */
    public static final RegistryObject<Item> STUDENT_TURRET = ITEMS.register("student_turret", () -> new BlockItem(ModBlocks.STUDENT_TURRET.get(), new Item.Properties()));
    public static final RegistryObject<Item> ADVANCED_STUDENT_TURRET = ITEMS.register("advanced_student_turret", () -> new BlockItem(ModBlocks.ADVANCED_STUDENT_TURRET.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANTI_SENSEI_BLOCK = ITEMS.register("anti_sensei_block", () -> new BlockItem(ModBlocks.ANTI_SENSEI_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANTI_SENSEI_BARRIER_ANCHOR = ITEMS.register("anti_sensei_barrier_anchor", () -> new BlockItem(ModBlocks.ANTI_SENSEI_BARRIER_ANCHOR.get(), new Item.Properties()));

    /**
     * All five spawn eggs pass the RegistryObject itself, not a resolved EntityType, because
     * ForgeSpawnEggItem takes a supplier that it resolves later. The two int arguments are the
     * egg's two colours in ForgeSpawnEggItem's constructor. The Korosensei egg uses its own
     * subclass, while the four assassin eggs use ForgeSpawnEggItem directly.
     */
    public static final RegistryObject<Item> KOROSENSEI_SPAWN_EGG = ITEMS.register("korosensei_spawn_egg", () ->
        new KorosenseiSpawnEggItem(ModEntities.KOROSENSEI, 0xF3DB1F, 0x111111, new Item.Properties()));
    public static final RegistryObject<Item> ASSASSIN_BEGINNER_SPAWN_EGG = ITEMS.register("assassin_beginner_spawn_egg", () ->
        new ForgeSpawnEggItem(ModEntities.ASSASSIN_BEGINNER, 0x2D3138, 0x7B8A9A, new Item.Properties()));
    public static final RegistryObject<Item> ASSASSIN_INTERMEDIATE_SPAWN_EGG = ITEMS.register("assassin_intermediate_spawn_egg", () ->
        new ForgeSpawnEggItem(ModEntities.ASSASSIN_INTERMEDIATE, 0x1D2230, 0x5076A0, new Item.Properties()));
    public static final RegistryObject<Item> ASSASSIN_PRO_SPAWN_EGG = ITEMS.register("assassin_pro_spawn_egg", () ->
        new ForgeSpawnEggItem(ModEntities.ASSASSIN_PRO, 0x1B1B1B, 0x7F1F1F, new Item.Properties()));
    public static final RegistryObject<Item> ASSASSIN_GOD_SPAWN_EGG = ITEMS.register("assassin_god_spawn_egg", () ->
        new ForgeSpawnEggItem(ModEntities.ASSASSIN_GOD, 0x0B0B10, 0xD0B040, new Item.Properties()));

    /**
     * Private so the class cannot be instantiated; it only holds static registry fields.
     */
    private ModItems() {
    }

    /**
     * Call this once, with the mod event bus, during mod construction. Every field above depends
     * on this hookup before its get() can succeed.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
