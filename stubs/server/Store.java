// Stand-in for the app's server (can't be had here): the in-memory data, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Users, UPTs, regencies, districts, road sections, roads, national and provincial lines, assets,
 * photos and videos: lists of plain maps whose keys follow the reply keys. A photo or video names
 * its road or asset in "owner". Photo bytes are kept by file name. Callers lock on the store.
 */
final class Store {

    final String base;
    final List<Map<String, Object>> users, upt, kabupaten, kecamatan, ruas, roads, nasional, provinsi, assets, photos, videos;
    /** Photo bytes by file name, served under /files/foto/. */
    final Map<String, byte[]> fotoFiles = new HashMap<>();
    /** The next id of each kind: roads from 1000, assets from 5000, photos and videos from 9000. */
    private final Map<String, Integer> nextId = new HashMap<>(Map.of("road", 1000, "aset", 5000, "media", 9000));

    /** base is "http://127.0.0.1:port", for the photo URLs. */
    Store(Path seedFile, String base) throws IOException {
        this.base = base;
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        users = list(seed, "users");
        upt = list(seed, "upt");
        kabupaten = list(seed, "kabupaten");
        kecamatan = list(seed, "kecamatan");
        ruas = list(seed, "ruas");
        roads = list(seed, "roads");
        nasional = list(seed, "nasional");
        provinsi = list(seed, "provinsi");
        assets = list(seed, "assets");
        photos = list(seed, "photos");
        videos = list(seed, "videos");
        for (Map<String, Object> road : roads) {
            Map<String, Object> r = find(ruas, "idRuas", str(road, "id_ruas"));
            road.putIfAbsent("nama_ruas", str(r, "nama_ruas"));
            road.putIfAbsent("fid_upt", str(r, "id_upt"));
            road.putIfAbsent("id_kab", str(r, "id_kab"));
            road.putIfAbsent("nama_kab_kota", str(find(kabupaten, "id_kab", str(road, "id_kab")), "nama_kab"));
            road.putIfAbsent("jarak", String.valueOf(Math.round(Geo.length(Geo.points(strings(road, "polyline"))))));
            seen("road", str(road, "id_line"));
        }
        for (Map<String, Object> aset : assets) {
            aset.putIfAbsent("multipolygon", new ArrayList<String>());
            aset.putIfAbsent("luas", Geo.luas(Geo.points(strings(aset, "polygon"))));
            seen("aset", str(aset, "id_jurnal"));
        }
        for (Map<String, Object> foto : photos) {
            putFoto(foto, "foto_" + str(foto, "id") + ".jpg", solidJpeg(Color.decode(str(foto, "color"))));
            foto.remove("color");
            seen("media", str(foto, "id"));
        }
        videos.forEach(video -> seen("media", str(video, "id")));
    }

    private static List<Map<String, Object>> list(JsonObject seed, String key) {
        List<Map<String, Object>> items = new Gson().fromJson(seed.get(key), new TypeToken<List<Map<String, Object>>>() { }.getType());
        List<Map<String, Object>> out = new ArrayList<>();
        (items == null ? List.<Map<String, Object>>of() : items).forEach(item -> out.add(new LinkedHashMap<>(item)));
        return out;
    }

    private void seen(String kind, String id) {
        nextId.merge(kind, Integer.parseInt(id) + 1, Math::max);
    }

    String newId(String kind) {
        int id = nextId.get(kind);
        nextId.put(kind, id + 1);
        return String.valueOf(id);
    }

    /** Stores a photo's bytes under file and points its "foto" URL there. */
    void putFoto(Map<String, Object> foto, String file, byte[] bytes) {
        foto.put("file", file);
        foto.put("foto", base + "/files/foto/" + file);
        fotoFiles.put(file, bytes);
    }

    /** Removes a road or an asset with its photos and videos. */
    void remove(List<Map<String, Object>> set, Map<String, Object> item, String id) {
        set.remove(item);
        photos.removeIf(foto -> {
            boolean owned = str(foto, "owner").equals(id);
            if (owned) {
                fotoFiles.remove(str(foto, "file"));
            }
            return owned;
        });
        videos.removeIf(video -> str(video, "owner").equals(id));
    }

    /** The regency whose centre lies nearest to the point (assets name none). */
    String nearestKab(double[] p) {
        Map<String, Object> best = null;
        double bestDist = Double.MAX_VALUE;
        for (Map<String, Object> kab : kabupaten) {
            double[] center = Geo.point(str(kab, "center"));
            double d = center == null ? Double.MAX_VALUE : Geo.length(List.of(p, center));
            if (best == null || d < bestDist) {
                bestDist = d;
                best = kab;
            }
        }
        return str(best, "id_kab");
    }

    /** The value under key as text; "" when absent or when item is null. */
    static String str(Map<String, Object> item, String key) {
        Object v = item == null ? null : item.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(Map<String, Object> item, String key) {
        Object v = item.get(key);
        return v instanceof List ? (List<String>) v : new ArrayList<>();
    }

    static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) {
            if (str(item, key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** Copies of the items, their lists copied too, for read access from tests. */
    static List<Map<String, Object>> snapshot(List<Map<String, Object>> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> copy = new LinkedHashMap<>(item);
            copy.replaceAll((k, v) -> v instanceof List ? new ArrayList<>((List<?>) v) : v);
            out.add(copy);
        }
        return out;
    }

    /** A small JPEG of one colour, standing in for a seeded photo. */
    private static byte[] solidJpeg(Color color) throws IOException {
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Lengths, areas and "lat,lng" points. */
    static final class Geo {
        static final double R = 6371009;

        /** "lat,lng" to {lat, lng}, or null when it is not two numbers. */
        static double[] point(String s) {
            String[] p = s.split(",");
            try {
                return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The valid points of a list, skipping labels such as "Titik 3". */
        static List<double[]> points(List<String> list) {
            List<double[]> out = new ArrayList<>();
            for (String s : list) {
                if (point(s) != null) {
                    out.add(point(s));
                }
            }
            return out;
        }

        static String text(double[] p) {
            return String.format(Locale.ROOT, "%.6f,%.6f", p[0], p[1]);
        }

        /** Great-circle length of a path in metres. */
        static double length(List<double[]> path) {
            double total = 0;
            for (int i = 1; i < path.size(); i++) {
                double la1 = Math.toRadians(path.get(i - 1)[0]), la2 = Math.toRadians(path.get(i)[0]);
                double dlo = Math.toRadians(path.get(i)[1] - path.get(i - 1)[1]);
                double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
                total += 2 * R * Math.asin(Math.min(1, Math.sqrt(h)));
            }
            return total;
        }

        /** The area of a small polygon as the app writes it, e.g. "1234,57 m2" (flat projection, shoelace). */
        static String luas(List<double[]> ring) {
            double sum = 0, cosLat = ring.isEmpty() ? 1 : Math.cos(Math.toRadians(ring.get(0)[0]));
            for (int i = 0; ring.size() > 2 && i < ring.size(); i++) {
                double[] a = ring.get(i), b = ring.get((i + 1) % ring.size());
                sum += (a[1] * b[0] - b[1] * a[0]) * cosLat;
            }
            double area = Math.abs(sum) / 2 * Math.pow(Math.toRadians(1) * R, 2);
            return String.format(new Locale("id"), "%.2f m2", area);
        }

        /** The middle vertex, or the midpoint of the two middle vertices. */
        static double[] middle(List<double[]> path) {
            double[] a = path.get((path.size() - 1) / 2), b = path.get(path.size() / 2);
            return new double[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
        }
    }
}
