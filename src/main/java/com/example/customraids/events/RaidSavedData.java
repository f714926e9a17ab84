/*
 * Persists the list of active raids as one NBT compound per raid in a single world-level data file
 * that holds a version int and a raids list. get looks the file up in the server's data storage
 * and load validates what it finds. Anything unrecognised is kept as unsupportedData, which makes
 * the instance read-only: replaceRaids then does nothing, and saving returns the kept tag instead
 * of a newly built one.
 */
package com.example.customraids.events;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class RaidSavedData extends SavedData {
  private static final Logger LOGGER = LogManager.getLogger();
  private static final String FILE_ID = "mccustomraids_active_raids";
  private static final String VERSION_KEY = "version";
  private static final String RAIDS_KEY = "raids";
  private static final int VERSION = 1;

  /**
   * Non-null exactly when the instance must not write. It holds the raw tag from an invalid file,
   * or an empty compound when the file exists but could not be loaded.
   */
  private final CompoundTag unsupportedData;
  private List<CompoundTag> raids;

  private RaidSavedData(List<CompoundTag> raids, CompoundTag unsupportedData) {
    this.raids = raids;
    this.unsupportedData = unsupportedData;
  }

  static RaidSavedData get(MinecraftServer server) {
    DimensionDataStorage storage = server.m_129783_().m_8895_();
    RaidSavedData data = storage.m_164858_(RaidSavedData::load, FILE_ID);
    if (data != null) return data;

    // A file that exists but could not be loaded must not be overwritten.
    Path file = server.m_129843_(LevelResource.f_78182_).resolve("data").resolve(FILE_ID + ".dat");
    // notExists is false both when the file exists and when its existence cannot be determined, so
    // either case is treated as an unreadable file.
    if (!Files.notExists(file)) {
      LOGGER.warn("Could not read {}. Active raid persistence is read-only.", file);
      data = new RaidSavedData(List.of(), new CompoundTag());
    } else {
      data = new RaidSavedData(List.of(), null);
    }
    storage.m_164855_(FILE_ID, data);
    return data;
  }

  /**
   * Accepts only version 1 with a raids list that is empty or holds compounds. For example, a
   * version 2 file or a list of strings is kept whole as unsupported data.
   */
  static RaidSavedData load(CompoundTag tag) {
    // NBT type ids: 3 = int, 10 = compound.
    if (!tag.m_128425_(VERSION_KEY, 3)
        || tag.m_128451_(VERSION_KEY) != VERSION
        || !(tag.m_128423_(RAIDS_KEY) instanceof ListTag raidTags)
        || (!raidTags.isEmpty() && raidTags.m_7264_() != 10)) {
      LOGGER.warn(
          "Unsupported or invalid active raid data in {}.dat (version {}). The saved data is read-only.",
          FILE_ID,
          tag.m_128423_(VERSION_KEY));
      return new RaidSavedData(List.of(), tag.m_6426_());
    }

    List<CompoundTag> raids = new ArrayList<>(raidTags.size());
    for (int i = 0; i < raidTags.size(); i++) {
      raids.add(raidTags.m_128728_(i).m_6426_());
    }
    // List.copyOf gives an unmodifiable list, so replaceRaids swaps the whole list rather than
    // editing it in place.
    return new RaidSavedData(List.copyOf(raids), null);
  }

  boolean canWrite() {
    return unsupportedData == null;
  }

  List<CompoundTag> getRaids() {
    return raids.stream().map(CompoundTag::m_6426_).toList();
  }

  void replaceRaids(List<CompoundTag> raids) {
    // The equality check skips flagging the data when the caller hands back raid tags equal to the
    // current ones.
    if (!canWrite() || this.raids.equals(raids)) return;
    this.raids = raids.stream().map(CompoundTag::m_6426_).toList();
    this.m_77762_();
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    // Read-only data is returned as the tag it was loaded from, and the passed tag is ignored.
    if (!canWrite()) return unsupportedData.m_6426_();

    ListTag raidTags = new ListTag();
    for (CompoundTag raid : this.raids) {
      raidTags.add(raid.m_6426_());
    }
    tag.m_128405_(VERSION_KEY, VERSION);
    tag.m_128365_(RAIDS_KEY, raidTags);
    return tag;
  }
}
