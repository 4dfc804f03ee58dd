/*
 * Holds a fixed table of twenty-eight student combat profiles, each pairing an id and display text
 * with numeric tuning values, a weapon loadout and a combat archetype. Per-constant values are
 * read through plain accessors. Derived values such as burst size, preferred range, damage factor,
 * dodge reading and aim lead are computed on demand from the loadout, the archetype and the
 * analytical flag. Static helpers find a profile by zero-based index or by lowercase id, or step
 * to the next one in declaration order, wrapping round after the last. Each profile also builds
 * its display name, its summary component, its texture path and a main-hand item stack.
 */
package jp.soldemex.ansatsuclassroom.world.entity;

import java.util.Locale;

import jp.soldemex.ansatsuclassroom.AnsatsuClassroomMod;
import jp.soldemex.ansatsuclassroom.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Declaration order matters because byIndex and nextOf index the cached VALUES array by ordinal.
 * Each constant's eNumber equals its ordinal plus one: KARMA is ordinal 0 and E-1, and ITONA is
 * ordinal 27 and E-28.
 */
public enum ClassEStudentProfile {
    /**
     * Arguments follow the constructor order: eNumber, id, Japanese name, English name and
     * Japanese summary, then loadout and archetype. Next come heightScale, maxHealth, moveSpeed,
     * fireInterval, bulletSpeed, baseSpread, minimumSpread, learningRate and knifeChance. After
     * them are the flags usesGrenades, stealthy, analytical, leaderAura and acrobatic, and last
     * comes captureNetChance. Here the flags make KARMA a grenade user and stealthy but not
     * analytical.
     */
    KARMA(
        1,
        "karma_akabane",
        "\u8d64\u7fbd \u696d",
        "Karma Akabane",
        "\u982d\u306e\u56de\u8ee2\u304c\u901f\u3044\u6311\u767a\u5c4b\u3002\u5927\u80c6\u306a\u8aad\u307f\u5408\u3044\u3067\u524d\u306b\u51fa\u308b\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.FLANKER,
        1.04F, 17.0D, 1.24D, 8, 7.2F, 0.095F, 0.018F, 0.03F, 0.24F, true, true, false, false, false, 0.18F
    ),
    ISOGAI(
        2,
        "yuma_isogai",
        "\u78ef\u8c9d \u60a0\u99ac",
        "Yuma Isogai",
        "\u983c\u308c\u308b\u5b66\u7d1a\u59d4\u54e1\u3002\u5468\u56f2\u3092\u898b\u306a\u304c\u3089\u5805\u5b9f\u306b\u968a\u3092\u307e\u3068\u3081\u308b\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.LEADER,
        1.03F, 20.0D, 1.18D, 10, 6.6F, 0.110F, 0.024F, 0.025F, 0.14F, true, false, false, true, false, 0.16F
    ),
    OKAJIMA(
        3,
        "taiga_okajima",
        "\u5ca1\u5cf6 \u5927\u6cb3",
        "Taiga Okajima",
        "\u8efd\u53e3\u3067\u63fa\u3055\u3076\u308b\u967d\u6c17\u306a\u652a\u4e71\u5f79\u3002\u96d1\u3060\u304c\u3057\u3064\u3053\u304f\u5727\u3092\u304b\u3051\u308b\u3002",
        WeaponLoadout.SMG,
        CombatArchetype.SCOUT,
        1.00F, 18.0D, 1.17D, 7, 6.4F, 0.145F, 0.034F, 0.020F, 0.10F, false, false, false, false, false, 0.10F
    ),
    /**
     * Knife loadouts carry a bulletSpeed of 0.0F, as do the other three KNIFE entries, and
     * usesFirearm reports false for them. This entry has the highest knifeChance in the table at
     * 0.32.
     */
    OKANO(
        4,
        "hinata_okano",
        "\u5ca1\u91ce \u3072\u306a\u305f",
        "Hinata Okano",
        "\u4f53\u64cd\u4ed5\u8fbc\u307f\u306e\u6a5f\u52d5\u6226\u304c\u5f97\u610f\u3002\u92ed\u3044\u8e0f\u307f\u8fbc\u307f\u3067\u4ed5\u7559\u3081\u306b\u6765\u308b\u3002",
        WeaponLoadout.KNIFE,
        CombatArchetype.ACROBAT,
        0.96F, 18.0D, 1.28D, 12, 0.0F, 0.200F, 0.050F, 0.022F, 0.32F, false, false, false, false, true, 0.12F
    ),
    /**
     * Being analytical and a GRENADIER, this profile gets a dodgeReadFactor of 0.28 + 0.18 + 0.16
     * = 0.62.
     */
    OKUDA(
        5,
        "manami_okuda",
        "\u5965\u7530 \u611b\u7f8e",
        "Manami Okuda",
        "\u7406\u79d1\u7279\u5316\u306e\u8abf\u5408\u62c5\u5f53\u3002\u7206\u85ac\u3068\u85ac\u54c1\u5bc4\u308a\u306e\u653b\u3081\u304c\u5f37\u3044\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.GRENADIER,
        0.98F, 18.0D, 1.10D, 11, 6.1F, 0.125F, 0.026F, 0.024F, 0.12F, true, false, true, false, false, 0.22F
    ),
    KATAOKA(
        6,
        "meg_kataoka",
        "\u7247\u5ca1 \u30e1\u30b0",
        "Meg Kataoka",
        "\u8cac\u4efb\u611f\u306e\u5f37\u3044\u5973\u5b50\u59d4\u54e1\u9577\u3002\u524d\u306b\u51fa\u3064\u3064\u5473\u65b9\u3092\u5d29\u3055\u306a\u3044\u3002",
        WeaponLoadout.SMG,
        CombatArchetype.LEADER,
        1.02F, 20.0D, 1.19D, 8, 6.8F, 0.108F, 0.022F, 0.024F, 0.18F, false, false, false, true, false, 0.18F
    ),
    KAYANO(
        7,
        "kaede_kayano",
        "\u8305\u91ce \u30ab\u30a8\u30c7",
        "Kaede Kayano",
        "\u5c0f\u56de\u308a\u306e\u5229\u304f\u8fd1\u63a5\u5bc4\u308a\u3002\u8efd\u3044\u4f53\u3055\u3070\u304d\u3067\u61d0\u306b\u5165\u308b\u3002",
        WeaponLoadout.KNIFE,
        CombatArchetype.STEALTH,
        0.95F, 18.0D, 1.25D, 11, 0.0F, 0.170F, 0.040F, 0.025F, 0.28F, false, true, false, false, true, 0.10F
    ),
    KANZAKI(
        8,
        "yukiko_kanzaki",
        "\u795e\u5d0e \u6709\u5e0c\u5b50",
        "Yukiko Kanzaki",
        "\u843d\u3061\u7740\u3044\u305f\u512a\u7b49\u751f\u30bf\u30a4\u30d7\u3002\u7cbe\u5ea6\u3092\u5d29\u3055\u305a\u9759\u304b\u306b\u8a70\u3081\u308b\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.STEADY,
        1.01F, 18.0D, 1.14D, 9, 6.9F, 0.102F, 0.020F, 0.023F, 0.12F, false, false, false, false, false, 0.14F
    ),
    KIMURA(
        9,
        "masayoshi_kimura",
        "\u6728\u6751 \u6b63\u7fa9",
        "Masayoshi Kimura",
        "\u4fca\u8db3\u62c5\u5f53\u3002\u6a2a\u79fb\u52d5\u3092\u591a\u7528\u3057\u3066\u7d30\u304b\u304f\u6483\u3061\u7d9a\u3051\u308b\u3002",
        WeaponLoadout.SMG,
        CombatArchetype.SCOUT,
        0.92F, 17.0D, 1.30D, 6, 6.3F, 0.148F, 0.030F, 0.022F, 0.12F, false, false, false, false, true, 0.10F
    ),
    KURAHASHI(
        10,
        "hinano_kurahashi",
        "\u5009\u6a4b \u967d\u83dc\u4e43",
        "Hinano Kurahashi",
        "\u5929\u771f\u721b\u6f2b\u306a\u652f\u63f4\u5f79\u3002\u5305\u56f2\u3068\u62d8\u675f\u306e\u304d\u3063\u304b\u3051\u4f5c\u308a\u304c\u5f97\u610f\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.SUPPORT,
        1.00F, 18.0D, 1.12D, 11, 6.2F, 0.130F, 0.028F, 0.021F, 0.10F, false, false, false, false, false, 0.24F
    ),
    NAGISA(
        11,
        "nagisa_shiota",
        "\u6f6e\u7530 \u6e1a",
        "Nagisa Shiota",
        "\u9759\u304b\u306a\u60c5\u5831\u5c4b\u3002\u6c7a\u3081\u308b\u77ac\u9593\u3060\u3051\u92ed\u304f\u8e0f\u307f\u8fbc\u3080\u3002",
        WeaponLoadout.KNIFE,
        CombatArchetype.STEALTH,
        0.94F, 18.0D, 1.22D, 10, 0.0F, 0.145F, 0.030F, 0.032F, 0.30F, false, true, true, false, false, 0.18F
    ),
    SUGAYA(
        12,
        "sosuke_sugaya",
        "\u83c5\u8c37 \u5275\u4ecb",
        "Sosuke Sugaya",
        "\u5de5\u4f5c\u3068\u507d\u88c5\u304c\u5f97\u610f\u306a\u5668\u7528\u578b\u3002\u5305\u56f2\u6642\u306e\u8aad\u307f\u5408\u3044\u306b\u5f37\u3044\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.SUPPORT,
        1.00F, 18.0D, 1.12D, 10, 6.4F, 0.118F, 0.024F, 0.022F, 0.14F, false, false, true, false, false, 0.18F
    ),
    SUGINO(
        13,
        "tomohito_sugino",
        "\u6749\u91ce \u53cb\u4eba",
        "Tomohito Sugino",
        "\u6295\u624b\u3089\u3057\u3044\u4e00\u76f4\u7dda\u306e\u72d9\u3044\u304c\u5f37\u307f\u3002\u76f4\u7dda\u7684\u306a\u4e00\u6483\u3092\u901a\u3059\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.STEADY,
        1.01F, 19.0D, 1.18D, 9, 6.9F, 0.100F, 0.018F, 0.024F, 0.18F, false, false, false, false, false, 0.12F
    ),
    TAKEBAYASHI(
        14,
        "kotaro_takebayashi",
        "\u7af9\u6797 \u5b5d\u592a\u90ce",
        "Kotaro Takebayashi",
        "\u7121\u53e3\u306a\u5206\u6790\u5c4b\u3002\u8ddd\u96e2\u3092\u53d6\u308a\u306a\u304c\u3089\u8aad\u307f\u52dd\u3064\u3002",
        WeaponLoadout.SNIPER,
        CombatArchetype.ANALYST,
        0.98F, 17.0D, 1.08D, 14, 7.9F, 0.085F, 0.008F, 0.035F, 0.06F, false, false, false, false, false, 0.12F
    ),
    CHIBA(
        15,
        "ryunosuke_chiba",
        "\u5343\u8449 \u9f8d\u4e4b\u4ecb",
        "Ryunosuke Chiba",
        "\u91ce\u5916\u5c04\u6483\u306e\u7537\u5b50\u6700\u4e0a\u4f4d\u3002\u9577\u8ddd\u96e2\u3067\u4e00\u756a\u51b7\u9759\u306b\u5f53\u3066\u308b\u3002",
        WeaponLoadout.SNIPER,
        CombatArchetype.SNIPER,
        1.01F, 17.0D, 1.06D, 13, 8.2F, 0.070F, 0.006F, 0.036F, 0.04F, false, false, false, false, false, 0.10F
    ),
    /**
     * Shares the top maxHealth of 24.0 with HARA and has the highest captureNetChance, 0.26. Being
     * analytical with BRUISER, its dodgeReadFactor is 0.28 + 0.18 + 0.06 = 0.52.
     */
    TERASAKA(
        16,
        "ryoma_terasaka",
        "\u5bfa\u5742 \u7adc\u99ac",
        "Ryoma Terasaka",
        "\u7c97\u66b4\u3060\u304c\u5727\u304c\u5f37\u3044\u91cd\u6226\u8eca\u3002\u8fd1\u3065\u3044\u305f\u6642\u306e\u62bc\u3057\u8fbc\u307f\u304c\u5f37\u70c8\u3002",
        WeaponLoadout.SHOTGUN,
        CombatArchetype.BRUISER,
        1.06F, 24.0D, 1.17D, 9, 5.9F, 0.155F, 0.030F, 0.018F, 0.12F, false, false, true, false, false, 0.26F
    ),
    NAKAMURA(
        17,
        "rio_nakamura",
        "\u4e2d\u6751 \u8389\u685c",
        "Rio Nakamura",
        "\u52dd\u3061\u6c17\u306a\u5b9f\u6226\u6d3e\u3002\u6ce2\u306f\u3042\u308b\u304c\u6c7a\u307e\u308b\u6642\u306f\u92ed\u3044\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.FLANKER,
        1.01F, 18.0D, 1.17D, 8, 7.0F, 0.108F, 0.018F, 0.026F, 0.14F, true, false, false, false, false, 0.12F
    ),
    HAZAMA(
        18,
        "kirara_hazama",
        "\u72ed\u9593 \u7dba\u7f85\u3005",
        "Kirara Hazama",
        "\u4e0d\u6c17\u5473\u306a\u304f\u3089\u3044\u9759\u304b\u306a\u72d9\u6483\u88dc\u52a9\u3002\u9670\u304b\u3089\u5acc\u306a\u89d2\u5ea6\u3092\u901a\u3059\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.ANALYST,
        1.00F, 18.0D, 1.10D, 10, 6.8F, 0.096F, 0.018F, 0.027F, 0.12F, false, true, true, false, false, 0.16F
    ),
    HAYAMI(
        19,
        "rinka_hayami",
        "\u901f\u6c34 \u51db\u9999",
        "Rinka Hayami",
        "\u7d50\u679c\u3067\u8a9e\u308b\u8077\u4eba\u808c\u3002\u5973\u5b50\u6700\u4e0a\u4f4d\u306e\u72d9\u6483\u7cbe\u5ea6\u3092\u6301\u3064\u3002",
        WeaponLoadout.SNIPER,
        CombatArchetype.SNIPER,
        0.99F, 17.0D, 1.07D, 13, 8.1F, 0.068F, 0.006F, 0.034F, 0.05F, false, false, false, false, false, 0.10F
    ),
    HARA(
        20,
        "sumire_hara",
        "\u539f \u5bff\u7f8e\u9234",
        "Sumire Hara",
        "\u6599\u7406\u62c5\u5f53\u306e\u30bf\u30d5\u306a\u652f\u63f4\u5f79\u3002\u539a\u307f\u306e\u3042\u308b\u4e71\u6226\u306b\u5f37\u3044\u3002",
        WeaponLoadout.SHOTGUN,
        CombatArchetype.SUPPORT,
        1.05F, 24.0D, 1.08D, 10, 5.8F, 0.165F, 0.032F, 0.020F, 0.10F, true, false, false, false, false, 0.12F
    ),
    FUWA(
        21,
        "yuzuki_fuwa",
        "\u4e0d\u7834 \u512a\u6708",
        "Yuzuki Fuwa",
        "\u30b8\u30e3\u30f3\u30d7\u8133\u306e\u767a\u60f3\u5c4b\u3002\u8aad\u307f\u3065\u3089\u3044\u52d5\u304d\u3067\u76f8\u624b\u306e\u8a08\u7b97\u3092\u5d29\u3059\u3002",
        WeaponLoadout.SMG,
        CombatArchetype.UNPREDICTABLE,
        1.00F, 18.0D, 1.14D, 7, 6.5F, 0.150F, 0.026F, 0.024F, 0.12F, false, false, true, false, false, 0.18F
    ),
    MAEHARA(
        22,
        "hiroto_maehara",
        "\u524d\u539f \u967d\u6597",
        "Hiroto Maehara",
        "\u904b\u52d5\u795e\u7d4c\u306e\u826f\u3044\u524d\u885b\u3002\u5207\u308a\u8fbc\u307f\u3068\u96e2\u8131\u304c\u7d20\u65e9\u3044\u3002",
        WeaponLoadout.KNIFE,
        CombatArchetype.FLANKER,
        1.02F, 18.0D, 1.26D, 11, 0.0F, 0.155F, 0.030F, 0.024F, 0.28F, false, false, false, false, true, 0.12F
    ),
    MIMURA(
        23,
        "koki_mimura",
        "\u4e09\u6751 \u822a\u8f1d",
        "Koki Mimura",
        "\u6620\u50cf\u3068\u89b3\u5bdf\u306b\u5f37\u3044\u88cf\u65b9\u3002\u5473\u65b9\u306e\u72d9\u3044\u3092\u6574\u3048\u308b\u652f\u63f4\u5c4b\u3002",
        WeaponLoadout.RIFLE,
        CombatArchetype.ANALYST,
        1.00F, 18.0D, 1.10D, 10, 6.6F, 0.114F, 0.022F, 0.029F, 0.10F, false, false, true, true, false, 0.18F
    ),
    MURAMATSU(
        24,
        "takuya_muramatsu",
        "\u6751\u677e \u62d3\u54c9",
        "Takuya Muramatsu",
        "\u8352\u3063\u307d\u3044\u304c\u524d\u306b\u51fa\u308b\u5ea6\u80f8\u306f\u3042\u308b\u3002\u6563\u3089\u3057\u3066\u62bc\u3059\u4e71\u6226\u578b\u3002",
        WeaponLoadout.SHOTGUN,
        CombatArchetype.BRUISER,
        1.04F, 22.0D, 1.14D, 9, 6.0F, 0.160F, 0.032F, 0.020F, 0.10F, false, false, false, false, false, 0.18F
    ),
    YADA(
        25,
        "toka_yada",
        "\u77e2\u7530 \u6843\u82b1",
        "Toka Yada",
        "\u7a7a\u6c17\u3092\u8aad\u307f\u306a\u304c\u3089\u4f4d\u7f6e\u3092\u53d6\u308b\u652f\u63f4\u578b\u3002\u9023\u643a\u306b\u5408\u308f\u305b\u3066\u6483\u3064\u3002",
        WeaponLoadout.SMG,
        CombatArchetype.SUPPORT,
        1.00F, 18.0D, 1.14D, 7, 6.4F, 0.140F, 0.026F, 0.021F, 0.10F, false, false, false, false, false, 0.14F
    ),
    YOSHIDA(
        26,
        "taisei_yoshida",
        "\u5409\u7530 \u5927\u6210",
        "Taisei Yoshida",
        "\u8d70\u308a\u3068\u52e2\u3044\u3067\u62bc\u3059\u8fd1\u4e2d\u8ddd\u96e2\u578b\u3002\u8352\u524a\u308a\u3060\u304c\u6a5f\u52d5\u529b\u306f\u9ad8\u3044\u3002",
        WeaponLoadout.SHOTGUN,
        CombatArchetype.SCOUT,
        1.03F, 20.0D, 1.20D, 8, 6.1F, 0.150F, 0.028F, 0.021F, 0.10F, false, false, false, false, false, 0.18F
    ),
    /**
     * This is the only AI_HANDGUN entry, so it alone gets isStationarySupport true, a nonzero
     * homingStrength and the +0.18 lead bonus, which turns SUPPORT's 0.70 into 0.88. Its
     * knifeChance of 0.00 and its maxHealth of 16.0, the lowest in the table, also stand apart.
     */
    RITSU(
        27,
        "ritsu",
        "\u5f8b",
        "Ritsu",
        "\u81ea\u5f8b\u601d\u8003\u56fa\u5b9a\u7832\u53f0\u3002\u5b66\u7fd2\u5171\u6709\u3068\u9ad8\u7cbe\u5ea6\u5c04\u6483\u3067\u5f8c\u65b9\u652f\u63f4\u3059\u308b\u3002",
        WeaponLoadout.AI_HANDGUN,
        CombatArchetype.SUPPORT,
        0.86F, 16.0D, 0.92D, 4, 8.4F, 0.055F, 0.006F, 0.040F, 0.00F, false, false, true, true, false, 0.22F
    ),
    /**
     * As the last constant, nextOf wraps from here back to KARMA, because (27 + 1) % 28 is 0.
     */
    ITONA(
        28,
        "itona_horibe",
        "\u5800\u90e8 \u7cf8\u6210",
        "Itona Horibe",
        "\u65b0\u9854\u306e\u9ad8\u901f\u30a2\u30bf\u30c3\u30ab\u30fc\u3002\u57f7\u62d7\u306a\u8ffd\u3044\u8fbc\u307f\u3068\u6025\u52a0\u901f\u304c\u6301\u3061\u5473\u3002",
        WeaponLoadout.SMG,
        CombatArchetype.HUNTER,
        0.98F, 19.0D, 1.34D, 5, 7.4F, 0.090F, 0.014F, 0.040F, 0.22F, false, false, false, false, true, 0.08F
    );

    /**
     * values() returns a fresh copy of the constant array on every call, so caching it once avoids
     * an allocation in each byIndex, nextOf and byId call. The field stays private so no caller
     * can overwrite its slots.
     */
    private static final ClassEStudentProfile[] VALUES = values();

    /**
     * One-based E number shown by displayName. It runs 1 to 28 in declaration order and is
     * separate from the zero-based index that byIndex takes.
     */
    private final int eNumber;
    /**
     * Lowercase key that byId compares against its lower-cased input. It is also the file name
     * that textureLocation puts under textures/entity/students/, so ids must stay lowercase for
     * byId to find them.
     */
    private final String id;
    private final String nameJa;
    private final String nameEn;
    private final String summaryJa;
    private final WeaponLoadout weaponLoadout;
    private final CombatArchetype archetype;
    private final float heightScale;
    private final double maxHealth;
    private final double moveSpeed;
    private final int fireInterval;
    private final float bulletSpeed;
    private final float baseSpread;
    /**
     * In every entry minimumSpread is below baseSpread, for example 0.018 against 0.095 for KARMA.
     */
    private final float minimumSpread;
    private final float learningRate;
    /**
     * Ranges from 0.00 for RITSU to 0.32 for OKANO across the table.
     */
    private final float knifeChance;
    /**
     * The five flags are independent of one another. In this class only analytical feeds a derived
     * value, adding 0.18 in dodgeReadFactor.
     */
    private final boolean usesGrenades;
    private final boolean stealthy;
    private final boolean analytical;
    private final boolean leaderAura;
    private final boolean acrobatic;
    /**
     * Ranges from 0.08 for ITONA to 0.26 for TERASAKA across the table.
     */
    private final float captureNetChance;

    /**
     * Stores each argument unchanged with no range checks, so the table values reach callers
     * exactly as written.
     */
    ClassEStudentProfile(
        final int eNumber,
        final String id,
        final String nameJa,
        final String nameEn,
        final String summaryJa,
        final WeaponLoadout weaponLoadout,
        final CombatArchetype archetype,
        final float heightScale,
        final double maxHealth,
        final double moveSpeed,
        final int fireInterval,
        final float bulletSpeed,
        final float baseSpread,
        final float minimumSpread,
        final float learningRate,
        final float knifeChance,
        final boolean usesGrenades,
        final boolean stealthy,
        final boolean analytical,
        final boolean leaderAura,
        final boolean acrobatic,
        final float captureNetChance
    ) {
        this.eNumber = eNumber;
        this.id = id;
        this.nameJa = nameJa;
        this.nameEn = nameEn;
        this.summaryJa = summaryJa;
        this.weaponLoadout = weaponLoadout;
        this.archetype = archetype;
        this.heightScale = heightScale;
        this.maxHealth = maxHealth;
        this.moveSpeed = moveSpeed;
        this.fireInterval = fireInterval;
        this.bulletSpeed = bulletSpeed;
        this.baseSpread = baseSpread;
        this.minimumSpread = minimumSpread;
        this.learningRate = learningRate;
        this.knifeChance = knifeChance;
        this.usesGrenades = usesGrenades;
        this.stealthy = stealthy;
        this.analytical = analytical;
        this.leaderAura = leaderAura;
        this.acrobatic = acrobatic;
        this.captureNetChance = captureNetChance;
    }

    public int eNumber() {
        return this.eNumber;
    }

    public String id() {
        return this.id;
    }

    public String nameJa() {
        return this.nameJa;
    }

    public String nameEn() {
        return this.nameEn;
    }

    public String summaryJa() {
        return this.summaryJa;
    }

    public WeaponLoadout weaponLoadout() {
        return this.weaponLoadout;
    }

    public CombatArchetype archetype() {
        return this.archetype;
    }

    public float heightScale() {
        return this.heightScale;
    }

    public double maxHealth() {
        return this.maxHealth;
    }

    public double moveSpeed() {
        return this.moveSpeed;
    }

    public int fireInterval() {
        return this.fireInterval;
    }

    public float bulletSpeed() {
        return this.bulletSpeed;
    }

    public float baseSpread() {
        return this.baseSpread;
    }

    public float minimumSpread() {
        return this.minimumSpread;
    }

    public float learningRate() {
        return this.learningRate;
    }

    public float knifeChance() {
        return this.knifeChance;
    }

    public boolean usesGrenades() {
        return this.usesGrenades;
    }

    public boolean stealthy() {
        return this.stealthy;
    }

    public boolean analytical() {
        return this.analytical;
    }

    public boolean leaderAura() {
        return this.leaderAura;
    }

    public boolean acrobatic() {
        return this.acrobatic;
    }

    public float captureNetChance() {
        return this.captureNetChance;
    }

    /**
     * True for every loadout except KNIFE, so AI_HANDGUN also counts as a firearm.
     */
    public boolean usesFirearm() {
        return this.weaponLoadout != WeaponLoadout.KNIFE;
    }

    /**
     * Keyed on the loadout rather than the archetype. In the table only RITSU has AI_HANDGUN.
     */
    public boolean isStationarySupport() {
        return this.weaponLoadout == WeaponLoadout.AI_HANDGUN;
    }

    /**
     * Lists every loadout with no default, so adding a WeaponLoadout fails to compile until it is
     * placed here. The true cases are exactly those for which burstCount gives more than one shot.
     */
    public boolean prefersBurstFire() {
        return switch (this.weaponLoadout) {
            case RIFLE, SMG, AI_HANDGUN -> true;
            case SHOTGUN, SNIPER, KNIFE -> false;
        };
    }

    /**
     * Unlike the exhaustive switches, this one has a default, so a new loadout silently gets a
     * single shot. SMG yields 4, RIFLE and AI_HANDGUN yield 3, and SHOTGUN, SNIPER and KNIFE yield
     * 1.
     */
    public int burstCount() {
        return switch (this.weaponLoadout) {
            case RIFLE -> 3;
            case AI_HANDGUN -> 3;
            case SMG -> 4;
            default -> 1;
        };
    }

    /**
     * Also defaulted: a single-shot loadout gets 0, matching its burstCount of 1. RIFLE spaces
     * shots by 2, while SMG and AI_HANDGUN space them by 1.
     */
    public int burstSpacing() {
        return switch (this.weaponLoadout) {
            case RIFLE -> 2;
            case SMG -> 1;
            case AI_HANDGUN -> 1;
            default -> 0;
        };
    }

    /**
     * Preferred distance per loadout, from 5.0 for KNIFE up to 24.0 for SNIPER. The switch is
     * exhaustive, so every loadout needs a value here.
     */
    public double desiredRange() {
        return switch (this.weaponLoadout) {
            case KNIFE -> 5.0D;
            case RIFLE -> 16.0D;
            case SMG -> 12.0D;
            case SHOTGUN -> 9.0D;
            case SNIPER -> 24.0D;
            case AI_HANDGUN -> 18.0D;
        };
    }

    /**
     * Per-loadout scale, independent of the per-profile stats. SNIPER has the largest at 0.24 and
     * SMG the smallest at 0.12.
     */
    public float damageFactor() {
        return switch (this.weaponLoadout) {
            case KNIFE -> 0.20F;
            case RIFLE -> 0.15F;
            case SMG -> 0.12F;
            case SHOTGUN -> 0.14F;
            case SNIPER -> 0.24F;
            case AI_HANDGUN -> 0.18F;
        };
    }

    /**
     * Only AI_HANDGUN gets a nonzero 0.06, and every other loadout returns 0.0.
     */
    public float homingStrength() {
        return this.weaponLoadout == WeaponLoadout.AI_HANDGUN ? 0.06F : 0.0F;
    }

    /**
     * Sums a fixed 0.28, plus 0.18 when analytical, plus an archetype bonus. For KARMA, a
     * non-analytical FLANKER, that is 0.28 + 0 + 0.18 = 0.46. For HAZAMA, an analytical ANALYST,
     * it is 0.28 + 0.18 + 0.24 = 0.70, the largest any combination can reach. The smallest is a
     * non-analytical BRUISER at 0.34.
     */
    public float dodgeReadFactor() {
        final float base = this.analytical ? 0.18F : 0.0F;
        final float archetypeBonus = switch (this.archetype) {
            case SNIPER, ANALYST -> 0.24F;
            case HUNTER, FLANKER -> 0.18F;
            case STEALTH -> 0.20F;
            case GRENADIER -> 0.16F;
            case LEADER, STEADY, SUPPORT -> 0.14F;
            case SCOUT, ACROBAT, UNPREDICTABLE -> 0.10F;
            case BRUISER -> 0.06F;
        };
        return 0.28F + base + archetypeBonus;
    }

    /**
     * Picks an archetype base from 0.56 for BRUISER to 0.92 for SNIPER, then adds 0.18 for
     * AI_HANDGUN, so RITSU as SUPPORT gets 0.70 + 0.18 = 0.88. An AI_HANDGUN SNIPER would reach
     * 1.10, because the sum is not limited to 1.
     */
    public float leadFactor() {
        final float base = switch (this.archetype) {
            case SNIPER -> 0.92F;
            case ANALYST -> 0.84F;
            case FLANKER, HUNTER -> 0.76F;
            case GRENADIER -> 0.72F;
            case STEALTH, SUPPORT -> 0.70F;
            case LEADER, STEADY -> 0.68F;
            case ACROBAT, UNPREDICTABLE, SCOUT -> 0.64F;
            case BRUISER -> 0.56F;
        };
        return this.weaponLoadout == WeaponLoadout.AI_HANDGUN ? base + 0.18F : base;
    }

    /**
     * Builds a Component from "E-", the E number, a space and the Japanese name, so NAGISA reads
     * "E-11 " followed by its nameJa. nameEn is not used here.
     */
    public Component displayName() {
        return Component.m_237113_("E-" + this.eNumber + " " + this.nameJa);
    }

    /**
     * Wraps summaryJa as a Component. It is the only summary text a profile holds.
     */
    public Component summaryComponent() {
        return Component.m_237113_(this.summaryJa);
    }

    /**
     * Builds the path from id through the mod's id helper, so NAGISA resolves to
     * textures/entity/students/nagisa_shiota.png. Renaming an id therefore means renaming its
     * texture file.
     */
    public ResourceLocation textureLocation() {
        return AnsatsuClassroomMod.id("textures/entity/students/" + this.id + ".png");
    }

    /**
     * Creates a new stack on each call, so a caller can alter it without touching any other stack.
     * The switch is exhaustive, so a new loadout needs its own item here.
     */
    public ItemStack createMainHandDisplay() {
        return switch (this.weaponLoadout) {
            case KNIFE -> new ItemStack(ModItems.ANTI_SENSEI_KNIFE.get());
            case RIFLE -> new ItemStack(ModItems.ANTI_SENSEI_RIFLE.get());
            case SMG -> new ItemStack(ModItems.ANTI_SENSEI_SMG.get());
            case SHOTGUN -> new ItemStack(ModItems.ANTI_SENSEI_SHOTGUN.get());
            case SNIPER -> new ItemStack(ModItems.ANTI_SENSEI_SNIPER.get());
            case AI_HANDGUN -> new ItemStack(ModItems.AI_TARGETING_HANDGUN.get());
        };
    }

    /**
     * Takes a zero-based ordinal, not the E number, so byIndex(0) is KARMA (E-1) and byIndex(10)
     * is NAGISA (E-11). Any index below 0 or at 28 and above falls back to NAGISA rather than
     * throwing, so this never returns null.
     */
    public static ClassEStudentProfile byIndex(final int index) {
        if (index < 0 || index >= VALUES.length) {
            return NAGISA;
        }
        return VALUES[index];
    }

    /**
     * Steps one place forward in declaration order and wraps at the end: KARMA gives ISOGAI, ITONA
     * gives KARMA, and null starts the cycle at KARMA. Repeated calls visit all 28 profiles before
     * any repeats.
     */
    public static ClassEStudentProfile nextOf(@Nullable final ClassEStudentProfile profile) {
        if (profile == null) {
            return VALUES[0];
        }
        return VALUES[(profile.ordinal() + 1) % VALUES.length];
    }

    @Nullable
    public static ClassEStudentProfile byId(@Nullable final String id) {
        // Returns null for null, empty or whitespace-only input and for any id with no match, so
        // callers must handle null.
        if (id == null || id.isBlank()) {
            return null;
        }
        // Lower-casing with Locale.ROOT keeps the result independent of the default locale, so
        // "NAGISA_SHIOTA" matches nagisa_shiota. Surrounding spaces are not trimmed, so " ritsu"
        // finds nothing.
        final String normalized = id.toLowerCase(Locale.ROOT);
        // Linear scan of the 28 constants in which the first equal id wins. The ids in the table
        // are all distinct.
        for (final ClassEStudentProfile profile : VALUES) {
            if (profile.id.equals(normalized)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Every switch over this enum in the profile class is exhaustive except burstCount and
     * burstSpacing, which use a default. A new constant must therefore be added to four switches
     * before the code compiles, and it needs checking in the other two.
     */
    public enum WeaponLoadout {
        KNIFE,
        RIFLE,
        SMG,
        SHOTGUN,
        SNIPER,
        AI_HANDGUN
    }

    /**
     * dodgeReadFactor and leadFactor both switch over all thirteen constants without a default, so
     * a new archetype must be given values in both. Its SNIPER is separate from
     * WeaponLoadout.SNIPER, and a profile may or may not pair the two.
     */
    public enum CombatArchetype {
        LEADER,
        FLANKER,
        STEALTH,
        ANALYST,
        SUPPORT,
        GRENADIER,
        ACROBAT,
        SCOUT,
        BRUISER,
        SNIPER,
        HUNTER,
        STEADY,
        UNPREDICTABLE
    }
}
