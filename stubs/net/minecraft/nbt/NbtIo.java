// Stand-in for Minecraft's NbtIo (host stand-in, not the real game): the stand-in's own JSON form of tags.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** Each tag is written as {@code [typeId, value]}, e.g. {@code [10, {"version": [3, 1]}]}. */
public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Unlike the real NbtIo, which writes binary NBT, this stub writes the tag as JSON text in the
     * typed [id, value] form that toJson builds.
     */
    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, toJson(tag).toString(), StandardCharsets.UTF_8);
    }

    /** Throws IOException, or a RuntimeException for text that isn't a written compound. */
    public static CompoundTag read(Path file) throws IOException {
        // Expects the stub's JSON text, not the binary NBT that the real NbtIo reads, so a file
        // written by the game will not load here.
        return (CompoundTag) fromJson(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
    }

    public static JsonElement toJson(Tag tag) {
        JsonElement value;
        if (tag instanceof IntTag t) {
            value = new JsonPrimitive(t.value());
        } else if (tag instanceof LongTag t) {
            value = new JsonPrimitive(t.value());
        } else if (tag instanceof StringTag t) {
            value = new JsonPrimitive(t.value());
        } else if (tag instanceof IntArrayTag t) {
            JsonArray array = new JsonArray();
            for (int i : t.values) array.add(i);
            value = array;
        } else if (tag instanceof ListTag t) {
            JsonArray array = new JsonArray();
            t.forEach(element -> array.add(toJson(element)));
            value = array;
        } else {
            JsonObject object = new JsonObject();
            ((CompoundTag) tag).tags.forEach((key, element) -> object.add(key, toJson(element)));
            value = object;
        }
        JsonArray typed = new JsonArray();
        typed.add(tag.getId());
        typed.add(value);
        return typed;
    }

    public static Tag fromJson(JsonElement json) {
        JsonArray typed = json.getAsJsonArray();
        JsonElement value = typed.get(1);
        switch (typed.get(0).getAsInt()) {
            case 3: return new IntTag(value.getAsInt());
            case 4: return new LongTag(value.getAsLong());
            case 8: return new StringTag(value.getAsString());
            case 9: {
                ListTag list = new ListTag();
                value.getAsJsonArray().forEach(element -> list.add(fromJson(element)));
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                value.getAsJsonObject().entrySet().forEach(e -> compound.m_128365_(e.getKey(), fromJson(e.getValue())));
                return compound;
            }
            case 11: {
                JsonArray array = value.getAsJsonArray();
                int[] ints = new int[array.size()];
                for (int i = 0; i < ints.length; i++) ints[i] = array.get(i).getAsInt();
                return new IntArrayTag(ints);
            }
            default: throw new JsonParseException("Unknown tag type " + typed.get(0));
        }
    }
}
