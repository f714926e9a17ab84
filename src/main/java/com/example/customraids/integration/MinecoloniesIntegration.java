/*
 * Bridges to the MineColonies mod entirely through reflection, so nothing here links against its
 * classes at compile time. Colonies are found through the API singleton's colony manager, by
 * nearest position or by id, and are then queried for center, id, raid level or membership, or
 * told to start a native raid. Public methods catch reflective failures and answer with a neutral
 * value (null, 0, -1, false or an empty list) instead of throwing. Entities are classed as
 * citizens or guards by class name and citizen data. Raid timing uses this mod's config, falling
 * back to MineColonies' server config.
 */
package com.example.customraids.integration;

import com.example.customraids.config.CustomRaidConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecoloniesIntegration {
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Fallbacks used when MineColonies' own night settings cannot be read or are not positive.
   */
  private static final int MC_DEFAULT_MIN_NIGHTS = 10;
  private static final int MC_DEFAULT_AVG_NIGHTS = 14;

  public static final String DEFAULT_CUSTOM_RAID_TYPE = "custom_raid";
  /**
   * Every entry here has a mapping in resolveNativeSpawnType.
   */
  public static final String[] DEFAULT_MINECOLONIES_RAID_TYPES = {
    "custom_raid",
    "amazon_raid",
    "barbarian_raid",
    "drowned_pirate_raid",
    "egyptian_raid",
    "norsemen_raid",
    "pirate_ground_raid",
    "pirate_raid"
  };

  public static BlockPos findClosestColonyCenter(Level level, BlockPos nearPos) {
    try {
      Object colony = getClosestColony(level, nearPos);
      if (colony == null) return null;

      Method getCenter = colony.getClass().getMethod("getCenter");
      return (BlockPos) getCenter.invoke(colony);
    } catch (Exception e) {
      LOGGER.debug("Could not resolve nearest colony center: {}", e.getMessage());
      return null;
    }
  }

  /**
   * Returns 0 when no colony is found or any lookup fails, so 0 stands for no colony.
   */
  public static int findClosestColonyId(Level level, BlockPos nearPos) {
    try {
      Object colony = getClosestColony(level, nearPos);
      if (colony == null) return 0;

      Method getId = colony.getClass().getMethod("getID");
      return (int) getId.invoke(colony);
    } catch (Exception e) {
      LOGGER.debug("Could not resolve nearest colony ID: {}", e.getMessage());
      return 0;
    }
  }

  public static boolean isPlayerInsideClosestColony(Level level, BlockPos playerPos) {
    try {
      Object colony = getClosestColony(level, playerPos);
      if (colony == null) return false;

      Method isCoordInColony =
          colony.getClass().getMethod("isCoordInColony", Level.class, BlockPos.class);
      Object inside = isCoordInColony.invoke(colony, level, playerPos);
      // Anything but a Boolean true, including null, counts as outside.
      return inside instanceof Boolean && (Boolean) inside;
    } catch (Exception e) {
      LOGGER.debug("Could not validate colony membership: {}", e.getMessage());
      return false;
    }
  }

  public static boolean triggerNativeRaid(
      Level level, BlockPos nearPos, String raidType, Integer raiderAmount) {
    return triggerNativeRaid(level, nearPos, null, raidType, raiderAmount);
  }

  /**
   * Maps a configured raid type to the spawn type MineColonies is asked for, after trimming and
   * lowercasing. For example, " Pirate_Ground_Raid " becomes pirate_raid and custom_raid becomes
   * barbarian_raid; unknown or null input gives null.
   */
  public static String resolveNativeSpawnType(String configuredType) {
    if (configuredType == null) return null;

    return switch (configuredType.trim().toLowerCase(Locale.ROOT)) {
      case "custom_raid", "barbarian_raid" -> "barbarian_raid";
      case "pirate_ground_raid", "pirate_raid" -> "pirate_raid";
      case "amazon_raid" -> "amazon_raid";
      case "drowned_pirate_raid" -> "drowned_pirate_raid";
      case "egyptian_raid" -> "egyptian_raid";
      case "norsemen_raid" -> "norsemen_raid";
      default -> null;
    };
  }

  public static boolean triggerNativeRaid(
      Level level,
      BlockPos nearPos,
      BlockPos raidSpawnAnchor,
      String raidType,
      Integer raiderAmount) {
    String spawnType = resolveNativeSpawnType(raidType);
    // A null spawn type stops here before any reflection, so unknown types never reach
    // MineColonies.
    if (spawnType == null) {
      LOGGER.warn("Skipping unsupported native MineColonies raid type: {}", raidType);
      return false;
    }

    try {
      Object colony = getClosestColony(level, nearPos);
      if (colony == null) return false;

      Method getCenter = colony.getClass().getMethod("getCenter");
      BlockPos center = (BlockPos) getCenter.invoke(colony);

      Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
      Object raiderManager = getRaiderManager.invoke(colony);
      if (raiderManager == null) return false;

      // RaidSettings is a nested class, hence the $ in its binary name. Its constructor is looked
      // up by exact parameter types, so raiderAmount stays a boxed Integer and may be null.
      Class<?> raidSettingsClass =
          Class.forName(
              "com.minecolonies.api.colony.managers.interfaces.IRaiderManager$RaidSettings");
      Constructor<?> ctor =
          raidSettingsClass.getConstructor(
              boolean.class, String.class, boolean.class, Integer.class, BlockPos.class);

      // Without an explicit anchor, the raid is anchored at the colony center.
      BlockPos effectiveAnchor = raidSpawnAnchor != null ? raidSpawnAnchor : center;
      Object settings = ctor.newInstance(true, spawnType, true, raiderAmount, effectiveAnchor);

      Method raiderEvent = raiderManager.getClass().getMethod("raiderEvent", raidSettingsClass);
      Object result = raiderEvent.invoke(raiderManager, settings);
      // The result is matched by its string form, so a value named SUCCESS in any letter case
      // counts as success, and anything else, including null, counts as failure.
      boolean success = result != null && "SUCCESS".equalsIgnoreCase(String.valueOf(result));
      LOGGER.info(
          "MineColonies raiderEvent type={} near={} anchor={} result={} success={}",
          spawnType,
          nearPos,
          effectiveAnchor,
          result,
          success);
      return success;
    } catch (Exception e) {
      LOGGER.warn("Could not trigger native MineColonies raid: {}", e.getMessage());
      return false;
    }
  }

  /**
   * -1 marks no colony, no raider manager, a non-Integer result or a failed lookup.
   */
  public static int getColonyRaidLevel(Level level, BlockPos nearPos) {
    try {
      Object colony = getClosestColony(level, nearPos);
      if (colony == null) return -1;

      Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
      Object raiderManager = getRaiderManager.invoke(colony);
      if (raiderManager == null) return -1;

      Method getColonyRaidLevel = raiderManager.getClass().getMethod("getColonyRaidLevel");
      Object value = getColonyRaidLevel.invoke(raiderManager);
      return !(value instanceof Integer integer) ? -1 : integer;
    } catch (Exception e) {
      LOGGER.debug("Could not read colony raid level: {}", e.getMessage());
      return -1;
    }
  }

  public static BlockPos findColonyCenterById(Level level, int colonyId) {
    try {
      Object colony = getColonyById(level, colonyId);
      if (colony == null) return null;

      Method getCenter = colony.getClass().getMethod("getCenter");
      return (BlockPos) getCenter.invoke(colony);
    } catch (Exception e) {
      LOGGER.debug("Could not resolve colony center by id {}: {}", colonyId, e.getMessage());
      return null;
    }
  }

  public static int getColonyRaidLevelById(Level level, int colonyId) {
    try {
      Object colony = getColonyById(level, colonyId);
      if (colony == null) return -1;

      Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
      Object raiderManager = getRaiderManager.invoke(colony);
      if (raiderManager == null) return -1;

      Method getColonyRaidLevel = raiderManager.getClass().getMethod("getColonyRaidLevel");
      Object value = getColonyRaidLevel.invoke(raiderManager);
      return !(value instanceof Integer integer) ? -1 : integer;
    } catch (Exception e) {
      LOGGER.debug("Could not read colony raid level by id {}: {}", colonyId, e.getMessage());
      return -1;
    }
  }

  /**
   * Colonies whose getID throws or returns a non-Integer are skipped, and a failure of the whole
   * lookup yields an empty list.
   */
  public static List<Integer> getAllColonyIds(Level level) {
    try {
      Object colonyManager = getColonyManager(level);
      if (colonyManager == null) return new ArrayList<>();

      Method getColonies = colonyManager.getClass().getMethod("getColonies", Level.class);
      @SuppressWarnings("unchecked")
      List<Object> allColonies =
          (List<Object>) getColonies.invoke(colonyManager, level);

      List<Integer> ids = new ArrayList<>();
      for (Object colony : allColonies) {
        try {
          Method getID = colony.getClass().getMethod("getID");
          Object id = getID.invoke(colony);
          if (id instanceof Integer) {
            ids.add((Integer) id);
          }
        } catch (Exception ignored) {
        }
      }
      return ids;
    } catch (Exception e) {
      LOGGER.debug("Could not retrieve colony IDs: {}", e.getMessage());
      return new ArrayList<>();
    }
  }

  public static boolean isMineColoniesGuard(Entity entity) {
    if (entity == null) return false;

    // The fully qualified name is matched, so a package segment containing "guard", "knight" or
    // "ranger" makes every class in it count. The game's hostile guardians are not guards.
    String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
    if (className.contains("entitymercenary")
        || (className.contains("guard") && !className.contains("guardian"))
        || className.contains("knight")
        || className.contains("ranger")) {
      return true;
    }

    // Falls back from getCitizenData to getCitizen. It then takes the first non-null of getJob,
    // getJobName and getJobDisplayName, and matches the job's string form, so its toString
    // decides.
    Object citizenData = invokeNoArgs(entity, "getCitizenData");
    if (citizenData == null) citizenData = invokeNoArgs(entity, "getCitizen");

    if (citizenData != null) {
      Object job = invokeNoArgs(citizenData, "getJob");
      if (job == null) job = invokeNoArgs(citizenData, "getJobName");
      if (job == null) job = invokeNoArgs(citizenData, "getJobDisplayName");
      if (job != null) {
        String jobText = String.valueOf(job).toLowerCase(Locale.ROOT);
        if (jobText.contains("guard")
            || jobText.contains("ranger")
            || jobText.contains("knight")
            || jobText.contains("mercenary")) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Counts an entity as a citizen when its class name contains entitycitizen or it has a public
   * getCitizenData that returns non-null.
   */
  public static boolean isMineColoniesCitizen(Entity entity) {
    if (entity == null) return false;

    String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
    if (className.contains("entitycitizen")) return true;

    Object citizenData = invokeNoArgs(entity, "getCitizenData");
    return citizenData != null;
  }

  public static int getMinimumNightsBetweenRaidsFromMc() {
    int[] config = readMcNightConfig();
    return config != null ? config[0] : MC_DEFAULT_MIN_NIGHTS;
  }

  public static int getAverageNightsBetweenRaidsFromMc() {
    int[] config = readMcNightConfig();
    return config != null ? config[1] : MC_DEFAULT_AVG_NIGHTS;
  }

  /**
   * Values below 1 in this mod's config mean unset and defer to MineColonies.
   */
  public static int resolveMinimumNightsBetweenRaids() {
    int configured = CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.get();
    return configured >= 1 ? configured : getMinimumNightsBetweenRaidsFromMc();
  }

  /**
   * Forces the average above the minimum: with a minimum of 10 and a configured average of 5, the
   * result is 11.
   */
  public static int resolveAverageNightsBetweenRaids(int resolvedMinimum) {
    int configured = CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.get();
    int average = configured >= 1 ? configured : getAverageNightsBetweenRaidsFromMc();
    return Math.max(resolvedMinimum + 1, average);
  }

  /**
   * Worked case with minimum 10 and average 14: night 9 returns false, and night 17 returns true
   * because it exceeds 16. Nights 10 to 16 each return true with chance 1/(14-10), that is 0.25
   * per call.
   */
  public static boolean shouldRaidThisNight(int nightsSinceLastRaid, RandomSource random) {
    int minimum = resolveMinimumNightsBetweenRaids();
    int average = resolveAverageNightsBetweenRaids(minimum);
    if (nightsSinceLastRaid < minimum) return false;
    if (nightsSinceLastRaid > average + 2) return true;

    int divisor = average - minimum;
    if (divisor <= 0) return true;
    return random.m_188500_() < (1.0 / divisor);
  }

  /**
   * Returns {minimum, average} only when both settings read as positive Integers. The -1 that
   * readConfigIntValue gives for a null holder or a non-Integer value fails the positive check, so
   * the result is null.
   */
  private static int[] readMcNightConfig() {
    try {
      Class<?> mineColoniesClass = Class.forName("com.minecolonies.core.MineColonies");
      Method getConfig = mineColoniesClass.getMethod("getConfig");
      Object config = getConfig.invoke(null);
      if (config == null) return null;

      Method getServer = config.getClass().getMethod("getServer");
      Object serverConfig = getServer.invoke(config);
      if (serverConfig == null) return null;

      int minimum = readConfigIntValue(serverConfig, "minimumNumberOfNightsBetweenRaids");
      int average = readConfigIntValue(serverConfig, "averageNumberOfNightsBetweenRaids");
      if (minimum <= 0 || average <= 0) return null;
      return new int[] {minimum, average};
    } catch (Exception e) {
      LOGGER.debug("Could not read MineColonies night raid config: {}", e.getMessage());
      return null;
    }
  }

  /**
   * getField finds public fields only, and the field's value object is asked for its value through
   * a public no-arg get.
   */
  private static int readConfigIntValue(Object serverConfig, String fieldName) throws Exception {
    Field field = serverConfig.getClass().getField(fieldName);
    Object valueHolder = field.get(serverConfig);
    if (valueHolder == null) return -1;

    Method get = valueHolder.getClass().getMethod("get");
    Object value = get.invoke(valueHolder);
    return value instanceof Integer integer ? integer : -1;
  }

  /**
   * Swallows every exception, including a missing method, and returns null, which callers treat as
   * absent.
   */
  private static Object invokeNoArgs(Object target, String methodName) {
    if (target == null) return null;
    try {
      Method method = target.getClass().getMethod(methodName);
      return method.invoke(target);
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Exceptions propagate, so each public caller's catch block chooses the fallback value.
   */
  private static Object getClosestColony(Level level, BlockPos nearPos) throws Exception {
    Object colonyManager = getColonyManager(level);
    if (colonyManager == null) return null;

    Method getClosestColony =
        colonyManager.getClass().getMethod("getClosestColony", Level.class, BlockPos.class);
    return getClosestColony.invoke(colonyManager, level, nearPos);
  }

  /**
   * getColonyByWorld takes the id first, then the level.
   */
  private static Object getColonyById(Level level, int colonyId) throws Exception {
    Object colonyManager = getColonyManager(level);
    if (colonyManager == null) return null;

    Method getColonyByWorld =
        colonyManager.getClass().getMethod("getColonyByWorld", int.class, Level.class);
    return getColonyByWorld.invoke(colonyManager, colonyId, level);
  }

  /**
   * Resolves the API singleton on every call. A ClassNotFoundException when MineColonies is absent
   * propagates to the caller.
   */
  private static Object getColonyManager(Level level) throws Exception {
    Class<?> apiClass = Class.forName("com.minecolonies.api.IMinecoloniesAPI");
    Method getInstance = apiClass.getMethod("getInstance");
    Object api = getInstance.invoke(null);

    Method getColonyManager = apiClass.getMethod("getColonyManager");
    return getColonyManager.invoke(api);
  }
}
