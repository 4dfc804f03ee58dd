/*
 * Declares the mod's entity types in a deferred register under the ansatsu_classroom namespace and
 * supplies attribute sets for the mob types among them. Each entry pairs a constructor reference
 * with a MobCategory and builds its type lazily when the registry fires, after register has
 * attached ENTITIES to the mod event bus. onAttributes must then receive the
 * EntityAttributeCreationEvent so that Korosensei, the four assassin tiers and the Class E student
 * get their attributes; the remnant, projectile and barrier field types are given none here.
 */
package jp.soldemex.ansatsuclassroom.registry;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.world.entity.AntiSenseiBarrierFieldEntity;
import jp.soldemex.ansatsuclassroom.world.entity.AssassinEntity;
import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentEntity;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiRemnantEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiCaptureNetEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiGrenadeEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiKnifeProjectileEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ansatsu_classroom");

    /**
     * Korosensei is a CREATURE with the largest size values in this file, 1.3F by 2.85F, and the
     * id string passed to m_20712_ is built from the same path as the registry name, here
     * korosensei.
     */
    public static final RegistryObject<EntityType<KorosenseiEntity>> KOROSENSEI =
            ENTITIES.register("korosensei", () -> EntityType.Builder.m_20704_(KorosenseiEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.3F, 2.85F)
                    .m_20702_(16)
                    .m_20712_(AnsatsuClassroomMod.id("korosensei").toString()));

    /**
     * The remnant is MISC, like every non-mob type below, and unlike the mob types it also calls
     * m_20717_, here with 2.
     */
    public static final RegistryObject<EntityType<KorosenseiRemnantEntity>> KOROSENSEI_REMNANT =
            ENTITIES.register("korosensei_remnant", () -> EntityType.Builder.m_20704_(KorosenseiRemnantEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20712_(AnsatsuClassroomMod.id("korosensei_remnant").toString()));

    /**
     * The four projectile types share the values 8 and 1 and differ only in constructor and the
     * two size floats, ranging from 0.2F for the bullet to 0.4F for the capture net.
     */
    public static final RegistryObject<EntityType<AntiSenseiKnifeProjectileEntity>> ANTI_SENSEI_KNIFE =
            ENTITIES.register("anti_sensei_knife", () -> EntityType.Builder.m_20704_(AntiSenseiKnifeProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.35F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(AnsatsuClassroomMod.id("anti_sensei_knife").toString()));

    public static final RegistryObject<EntityType<AntiSenseiBulletEntity>> ANTI_SENSEI_BULLET =
            ENTITIES.register("anti_sensei_bullet", () -> EntityType.Builder.m_20704_(AntiSenseiBulletEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(AnsatsuClassroomMod.id("anti_sensei_bullet").toString()));

    public static final RegistryObject<EntityType<AntiSenseiGrenadeEntity>> ANTI_SENSEI_GRENADE =
            ENTITIES.register("anti_sensei_grenade", () -> EntityType.Builder.m_20704_(AntiSenseiGrenadeEntity::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.35F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(AnsatsuClassroomMod.id("anti_sensei_grenade").toString()));

    public static final RegistryObject<EntityType<AntiSenseiCaptureNetEntity>> ANTI_SENSEI_CAPTURE_NET =
            ENTITIES.register("anti_sensei_capture_net", () -> EntityType.Builder.m_20704_(AntiSenseiCaptureNetEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(AnsatsuClassroomMod.id("anti_sensei_capture_net").toString()));

    /**
     * The barrier field uses the smallest size, 0.1F, but the largest m_20702_ value in the file,
     * 24, against 8 to 16 for every other type.
     */
    public static final RegistryObject<EntityType<AntiSenseiBarrierFieldEntity>> ANTI_SENSEI_BARRIER_FIELD =
            ENTITIES.register("anti_sensei_barrier_field", () -> EntityType.Builder.m_20704_(AntiSenseiBarrierFieldEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F)
                    .m_20702_(24)
                    .m_20717_(2)
                    .m_20712_(AnsatsuClassroomMod.id("anti_sensei_barrier_field").toString()));

    /**
     * All four assassin tiers are built from AssassinEntity::new with identical MONSTER settings,
     * 0.6F by 1.95F and 10, so within this file the registry name and id string are the only
     * things that tell the tiers apart.
     */
    public static final RegistryObject<EntityType<AssassinEntity>> ASSASSIN_BEGINNER =
            ENTITIES.register("assassin_beginner", () -> EntityType.Builder.m_20704_(AssassinEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_(AnsatsuClassroomMod.id("assassin_beginner").toString()));

    public static final RegistryObject<EntityType<AssassinEntity>> ASSASSIN_INTERMEDIATE =
            ENTITIES.register("assassin_intermediate", () -> EntityType.Builder.m_20704_(AssassinEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_(AnsatsuClassroomMod.id("assassin_intermediate").toString()));

    public static final RegistryObject<EntityType<AssassinEntity>> ASSASSIN_PRO =
            ENTITIES.register("assassin_pro", () -> EntityType.Builder.m_20704_(AssassinEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_(AnsatsuClassroomMod.id("assassin_pro").toString()));

    public static final RegistryObject<EntityType<AssassinEntity>> ASSASSIN_GOD =
            ENTITIES.register("assassin_god", () -> EntityType.Builder.m_20704_(AssassinEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_(AnsatsuClassroomMod.id("assassin_god").toString()));

    /**
     * The Class E student matches the assassins' size and m_20702_ value but is a CREATURE and
     * uses its own entity class.
     */
    public static final RegistryObject<EntityType<ClassEStudentEntity>> CLASS_E_STUDENT =
            ENTITIES.register("class_e_student", () -> EntityType.Builder.m_20704_(ClassEStudentEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_(AnsatsuClassroomMod.id("class_e_student").toString()));

    private ModEntities() {
    }

    /**
     * Must run during mod construction, before the registry events fire; otherwise the types are
     * never registered and the get() calls on these RegistryObjects, including those in
     * onAttributes, fail.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }

    /**
     * Pairs each living mob type with the attributes from its class's createAttributes, finishing
     * each builder with m_22265_. Every call makes a fresh builder, so the four assassin tiers get
     * separate attribute sets produced by the same method. A mob type added above needs a line
     * here as well.
     */
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(KOROSENSEI.get(), KorosenseiEntity.createAttributes().m_22265_());
        event.put(ASSASSIN_BEGINNER.get(), AssassinEntity.createAttributes().m_22265_());
        event.put(ASSASSIN_INTERMEDIATE.get(), AssassinEntity.createAttributes().m_22265_());
        event.put(ASSASSIN_PRO.get(), AssassinEntity.createAttributes().m_22265_());
        event.put(ASSASSIN_GOD.get(), AssassinEntity.createAttributes().m_22265_());
        event.put(CLASS_E_STUDENT.get(), ClassEStudentEntity.createAttributes().m_22265_());
    }
}
