// Stand-in for the app's server (can't be had here): the operations, chosen by msg_type + processing_code.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Store.Geo;

import static server.Store.find;
import static server.Store.str;
import static server.Store.strings;

/**
 * Answers one request envelope with a reply map: response_code ("00" on success), response_desc
 * and the keys the app's screens read. Every operation but the logins checks credential_data.
 */
final class Api {

    private static final Map<String, List<String>> OPS = Map.of(
            "admin_pdjjpt", List.of("request_login", "request_login_non_upt", "get_road_nasional", "get_road_provinsi",
                    "get_road_upt", "del_road", "getDetailRoad", "save_road", "list_kabupaten", "get_ruas_jalan",
                    "export_kml", "insert_image", "edit_image", "delete_image", "insert_video_youtube",
                    "edit_video_youtube", "delete_video"),
            "support_pdjjpt", List.of("export_kml"),
            "support", List.of("get_rekap", "list_kecamatan"),
            "jurnal_aset", List.of("get_list_detail_aset", "add_aset", "edit_aset", "delete_aset", "insert_image",
                    "edit_image", "delete_image", "insert_video_youtube", "edit_video_youtube", "delete_video"));
    private static final String[] KINDS = {"", "tanah_lahan", "bangunan", "rumija"};
    private static final String[] VIDEO_KEYS = {"id", "video_title", "video_link", "video_date", "video_time"};

    private final Store store;
    private final Path kmlDir;

    Api(Store store, Path kmlDir) {
        this.store = store;
        this.kmlDir = kmlDir;
    }

    Map<String, Object> handle(JsonObject req) throws IOException {
        String msgType = text(req, "msg_type"), code = text(req, "processing_code");
        if (!OPS.getOrDefault(msgType, List.of()).contains(code)) {
            return reply("12", "Operasi tidak dikenal: " + msgType + "/" + code);
        }
        JsonObject cred = object(req, "credential_data"), inc = object(req, "includes");
        Map<String, Object> user = null;
        for (Map<String, Object> u : store.users) {
            if (str(u, "user_name").equals(text(cred, "user_name")) && str(u, "pin").equals(text(cred, "pin"))) {
                user = u;
            }
        }
        if (code.startsWith("request_login")) {
            return user == null ? reply("05", "User atau password salah")
                    : ok("Login berhasil", pick(user, "user_id", "user_name", "fid_upt", "nama_kab_kota"));
        }
        if (user == null) {
            Map<String, Object> reply = reply("06", "Sesi tidak valid, silakan login kembali");
            if (code.equals("get_ruas_jalan")) {
                reply.put("response_value", List.of());
            }
            return reply;
        }
        switch (code) {
            case "get_road_nasional":
                return lines(store.nasional, text(inc, "type"));
            case "get_road_provinsi":
                // the UPT roads are provincial roads too
                List<Map<String, Object>> prov = new ArrayList<>(store.provinsi);
                prov.addAll(store.roads);
                return lines(prov, text(inc, "type"));
            case "get_road_upt":
                return ok("OK", roads(text(inc, "id_upt"), text(inc, "type")));
            case "del_road": {
                Map<String, Object> road = find(store.roads, "id_line", text(inc, "id_line"));
                if (road == null) {
                    return reply("04", "Ruas jalan tidak ditemukan");
                }
                store.remove(store.roads, road, str(road, "id_line"));
                return ok("Ruas jalan berhasil dihapus", roads(str(road, "fid_upt"), str(road, "type")));
            }
            case "getDetailRoad":
                return detail(text(inc, "id_line"));
            case "save_road":
                return saveRoad(inc);
            case "list_kabupaten":
                return ok("OK", rows(store.kabupaten, "", "", "id_kab", "nama_kab"));
            case "list_kecamatan":
                return ok("OK", rows(store.kecamatan, "id_kab", text(inc, "id_kab"), "id_kec", "nama_kec"));
            case "get_ruas_jalan":
                return ruasJalan(text(inc, "id_upt"), text(inc, "id_kab_kota"));
            case "export_kml":
                return msgType.equals("support_pdjjpt") ? exportKind(text(inc, "jenis_aset")) : exportOne(text(inc, "id_ruas"));
            case "insert_image":
            case "edit_image":
                return saveImage(inc, code.equals("insert_image"));
            case "delete_image":
                return deleteMedia(store.photos, text(inc, "id_foto"), "Foto");
            case "insert_video_youtube":
            case "edit_video_youtube":
                return saveVideo(inc, code.equals("insert_video_youtube"));
            case "delete_video":
                return deleteMedia(store.videos, text(inc, "id_video"), "Video");
            case "get_rekap":
                return rekap(text(inc, "id_kab"));
            case "get_list_detail_aset":
                return ok("OK", assets(text(inc, "jenis_aset")));
            case "add_aset":
                return saveAset(inc, null);
            case "edit_aset": {
                Map<String, Object> aset = find(store.assets, "id_jurnal", text(inc, "id_jurnal"));
                return aset == null ? reply("04", "Aset tidak ditemukan") : saveAset(inc, aset);
            }
            default: { // delete_aset
                Map<String, Object> aset = find(store.assets, "id_jurnal", text(inc, "id_jurnal"));
                if (aset == null) {
                    return reply("04", "Aset tidak ditemukan");
                }
                store.remove(store.assets, aset, str(aset, "id_jurnal"));
                return ok("Aset berhasil dihapus", assets(str(aset, "id_aset")));
            }
        }
    }

    // ---- roads ----

    /** National or provincial lines of a type: {type, polyline}. */
    private static Map<String, Object> lines(List<Map<String, Object>> set, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> line : set) {
            if (type.isEmpty() || str(line, "type").equals(type)) {
                Map<String, Object> item = pick(line, "type");
                item.put("polyline", strings(line, "polyline"));
                out.add(item);
            }
        }
        return ok("OK", out);
    }

    /** Roads of a UPT and a type in the DataRoadModel shape; an empty filter matches all. */
    private List<Map<String, Object>> roads(String idUpt, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> road : store.roads) {
            if ((idUpt.isEmpty() || str(road, "fid_upt").equals(idUpt)) && (type.isEmpty() || str(road, "type").equals(type))) {
                out.add(roadJson(road));
            }
        }
        return out;
    }

    private Map<String, Object> roadJson(Map<String, Object> road) {
        Map<String, Object> out = pick(road, "id_line", "fid_upt", "nama_ruas", "nama_kab_kota", "type");
        List<String> line = strings(road, "polyline");
        String center = str(road, "latng_center");
        center = center.isEmpty() ? Geo.text(Geo.middle(Geo.points(line))) : center;
        out.put("polyline", line);
        out.put("latng_first", line.isEmpty() ? center : line.get(0));
        out.put("latng_center", center);
        out.put("latng_last", line.isEmpty() ? center : line.get(line.size() - 1));
        out.put("jarak", str(road, "jarak"));
        out.put("images", media(store.photos, str(road, "id_line"), "id", "title", "desc", "foto", "marker_position"));
        out.put("videos", media(store.videos, str(road, "id_line"), VIDEO_KEYS));
        return out;
    }

    /** getDetailRoad: a road, or an asset in the road shape (the asset screens send its id_jurnal). */
    private Map<String, Object> detail(String id) {
        Map<String, Object> road = find(store.roads, "id_line", id);
        Map<String, Object> aset = find(store.assets, "id_jurnal", id);
        if (road == null && aset != null) {
            Map<String, Object> kab = find(store.kabupaten, "id_kab", str(aset, "id_kab"));
            road = new LinkedHashMap<>(Map.of("id_line", id, "fid_upt", kab == null ? "" : str(kab, "id_upt"),
                    "nama_ruas", str(aset, "nama_jalan"), "nama_kab_kota", kab == null ? "" : str(kab, "nama_kab"),
                    "type", str(aset, "id_aset"), "polyline", strings(aset, "polygon"),
                    "latng_center", str(aset, "lng_center"), "jarak", "0"));
        }
        return road == null ? reply("04", "Data tidak ditemukan") : ok("OK", List.of(roadJson(road)));
    }

    /** save_road from AddRoadActivity (id_upt, idkabkota) or AddRoadAdminActivity (id_kab_kota only). */
    private Map<String, Object> saveRoad(JsonObject inc) {
        List<String> marker = list(inc, "marker");
        List<double[]> pts = Geo.points(marker);
        String type = text(inc, "type"), idRuas = text(inc, "idruas");
        if (pts.size() < 2 || pts.size() != marker.size()) {
            return reply("13", "Titik ruas jalan minimal 2");
        }
        if (!type.matches("[0-5]")) {
            return reply("13", "Tipe jalan tidak valid");
        }
        Map<String, Object> ruas = find(store.ruas, "idRuas", idRuas);
        if (ruas == null && !idRuas.isEmpty() && !idRuas.equals("0")) {
            return reply("04", "Ruas jalan tidak ditemukan");
        }
        String idKab = first(inc, "idkabkota", "id_kab_kota");
        Map<String, Object> kab = find(store.kabupaten, "id_kab", idKab.isEmpty() && ruas != null ? str(ruas, "id_kab") : idKab);
        if (kab == null) {
            return reply("04", "Kabupaten/kota tidak ditemukan");
        }
        String idUpt = text(inc, "id_upt");
        idUpt = !idUpt.isEmpty() ? idUpt : ruas != null ? str(ruas, "id_upt") : str(kab, "id_upt");
        if (find(store.upt, "id_upt", idUpt) == null) {
            return reply("04", "UPT tidak ditemukan");
        }
        String jarak = text(inc, "jarak");
        double[] center = Geo.point(text(inc, "marker_center"));
        Map<String, Object> road = new LinkedHashMap<>();
        road.put("id_line", store.newId("road"));
        road.put("id_ruas", ruas == null ? "0" : str(ruas, "idRuas"));
        road.put("type", type);
        road.put("polyline", marker);
        road.put("nama_ruas", ruas == null ? "Ruas " + str(kab, "nama_kab") : str(ruas, "nama_ruas"));
        road.put("fid_upt", idUpt);
        road.put("id_kab", str(kab, "id_kab"));
        road.put("nama_kab_kota", str(kab, "nama_kab"));
        road.put("jarak", jarak.matches("\\d+") ? jarak : String.valueOf(Math.round(Geo.length(pts))));
        road.put("latng_center", center == null ? "" : Geo.text(center));
        store.roads.add(road);
        return ok("Ruas jalan berhasil disimpan", null);
    }

    /** Road sections of a UPT or of a regency; idRuas "0" stands for the whole regency. */
    private Map<String, Object> ruasJalan(String idUpt, String idKab) {
        List<Map<String, Object>> out = idUpt.isEmpty() && idKab.isEmpty() ? new ArrayList<>()
                : rows(store.ruas, idUpt.isEmpty() ? "id_kab" : "id_upt", idUpt.isEmpty() ? idKab : idUpt, "idRuas", "nama_ruas");
        if (out.isEmpty()) {
            Map<String, Object> reply = reply("04", "Ruas jalan tidak ditemukan");
            reply.put("response_value", out);
            return reply;
        }
        out.add(0, Map.of("idRuas", "0", "nama_ruas", "Seluruh Kabupaten"));
        return ok("OK", out);
    }

    // ---- assets ----

    private List<Map<String, Object>> assets(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> aset : store.assets) {
            if (kind.isEmpty() || str(aset, "id_aset").equals(kind)) {
                Map<String, Object> item = pick(aset, "id_aset", "id_jurnal", "no_registrasi", "luas", "no_sertifikat",
                        "nama_jalan", "keterangan", "lng_center");
                item.put("polygon", strings(aset, "polygon"));
                item.put("multipolygon", strings(aset, "multipolygon"));
                item.put("images", media(store.photos, str(aset, "id_jurnal"), "id", "title", "desc", "foto", "marker_position"));
                item.put("videos", media(store.videos, str(aset, "id_jurnal"), VIDEO_KEYS));
                out.add(item);
            }
        }
        return out;
    }

    /**
     * add_aset (aset null) or edit_aset; an edit keeps what the request leaves out. Polygon points
     * that are no coordinates (AddPoint's untapped "Titik N") are dropped; the regency is the one
     * whose centre lies nearest.
     */
    private Map<String, Object> saveAset(JsonObject inc, Map<String, Object> aset) {
        boolean add = aset == null;
        Map<String, Object> a = add ? new LinkedHashMap<>() : new LinkedHashMap<>(aset);
        String[][] keys = {{"id_aset", "id_aset"}, {"alamat", "nama_jalan"}, {"keterangan", "keterangan"},
                {"luas", "luas"}, {"no_sertifikat", "no_sertifikat"}, {"no_registrasi", "no_registrasi"},
                {"lng_center", "lng_center"}, {"polygon", "polygon"}, {"multi_polygon", "multipolygon"}};
        for (String[] k : keys) {
            if (add || inc.has(k[0])) {
                a.put(k[1], inc.has(k[0]) && inc.get(k[0]).isJsonArray() ? list(inc, k[0]) : text(inc, k[0]));
            }
        }
        double[] center = Geo.point(str(a, "lng_center"));
        if (!str(a, "id_aset").matches("[123]")) {
            return reply("13", "Jenis aset tidak valid");
        }
        if (center == null) {
            return reply("13", "Titik tengah aset belum dipilih");
        }
        a.put("polygon", new ArrayList<>(strings(a, "polygon")));
        a.put("multipolygon", new ArrayList<>(strings(a, "multipolygon")));
        strings(a, "polygon").removeIf(p -> Geo.point(p) == null);
        strings(a, "multipolygon").removeIf(p -> Geo.point(p) == null);
        a.put("id_kab", store.nearestKab(center));
        if (str(a, "luas").isEmpty()) {
            a.put("luas", Geo.luas(Geo.points(strings(a, "polygon"))));
        }
        if (add) {
            a.put("id_jurnal", store.newId("aset"));
            store.assets.add(a);
        } else {
            aset.putAll(a);
        }
        return ok(add ? "Aset berhasil disimpan" : "Aset berhasil diubah", null);
    }

    /** Land (kind 1) and building (kind 2) points per regency; id_kab "" means every regency. */
    private Map<String, Object> rekap(String idKab) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> kab : store.kabupaten) {
            if (idKab.isEmpty() || str(kab, "id_kab").equals(idKab)) {
                int[] count = new int[4];
                for (Map<String, Object> aset : store.assets) {
                    if (str(aset, "id_kab").equals(str(kab, "id_kab"))) {
                        count[Integer.parseInt(str(aset, "id_aset"))]++;
                    }
                }
                Map<String, Object> row = pick(kab, "nama_kab");
                row.put("total_tanah", count[1]);
                row.put("total_bangunan", count[2]);
                out.add(row);
            }
        }
        return ok("OK", out);
    }

    // ---- photos and videos (of a road or an asset) ----

    private static List<Map<String, Object>> media(List<Map<String, Object>> set, String owner, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : set) {
            if (str(m, "owner").equals(owner)) {
                out.add(pick(m, keys));
            }
        }
        return out;
    }

    /** The road or asset that a new photo or video belongs to, by whichever id key the screen sends. */
    private String owner(JsonObject inc) {
        String id = first(inc, "id_ruas_jalan", "id_jurnal");
        return find(store.roads, "id_line", id) != null || find(store.assets, "id_jurnal", id) != null ? id : null;
    }

    /** insert_image, or edit_image: new title and description, and the new photo when one is sent. */
    private Map<String, Object> saveImage(JsonObject inc, boolean add) {
        String owner = add ? owner(inc) : null;
        Map<String, Object> foto = add ? new LinkedHashMap<>() : find(store.photos, "id", text(inc, "image_id"));
        if (add ? owner == null : foto == null) {
            return reply("04", add ? "Ruas jalan atau aset tidak ditemukan" : "Foto tidak ditemukan");
        }
        byte[] bytes = null;
        if (add || inc.has("image")) {
            bytes = image(text(inc, "image"));
            if (bytes == null) {
                return reply("13", "Foto tidak valid");
            }
        }
        if (add) {
            foto.put("id", store.newId("media"));
            foto.put("owner", owner);
            store.photos.add(foto);
        }
        for (String[] k : new String[][]{{"image_title", "title"}, {"image_desc", "desc"}}) {
            if (add || inc.has(k[0])) {
                foto.put(k[1], text(inc, k[0]));
            }
        }
        if (add || inc.has("marker_position")) {
            foto.put("marker_position", inc.has("marker_position") ? text(inc, "marker_position") : "0");
        }
        if (bytes != null) {
            store.fotoFiles.remove(str(foto, "file"));
            String suffix = text(inc, "imgname").replaceAll("[^A-Za-z0-9_-]", "");
            store.putFoto(foto, "foto_" + str(foto, "id") + (suffix.isEmpty() ? "" : "_" + suffix) + ".jpg", bytes);
        }
        return ok(add ? "Foto berhasil disimpan" : "Foto berhasil diubah", null);
    }

    /** The Base64 (MIME, with line breaks) bytes of a JPEG or PNG, or null. */
    private static byte[] image(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            boolean jpeg = b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8;
            boolean png = b.length > 4 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            return jpeg || png ? b : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** insert_video_youtube or edit_video_youtube (by id_video); an edit keeps what is left out. */
    private Map<String, Object> saveVideo(JsonObject inc, boolean add) {
        String owner = add ? owner(inc) : null;
        Map<String, Object> found = add ? new LinkedHashMap<>() : find(store.videos, "id", text(inc, "id_video"));
        if (add ? owner == null : found == null) {
            return reply("04", add ? "Ruas jalan atau aset tidak ditemukan" : "Video tidak ditemukan");
        }
        Map<String, Object> video = new LinkedHashMap<>(found);
        for (int i = 1; i < VIDEO_KEYS.length; i++) {
            if (add || inc.has(VIDEO_KEYS[i])) {
                video.put(VIDEO_KEYS[i], text(inc, VIDEO_KEYS[i]));
            }
        }
        if (str(video, "video_link").isEmpty()) {
            return reply("13", "Link video tidak boleh kosong");
        }
        if (add) {
            video.put("id", store.newId("media"));
            video.put("owner", owner);
            store.videos.add(video);
        } else {
            found.putAll(video);
        }
        return ok(add ? "Video berhasil disimpan" : "Video berhasil diubah", null);
    }

    private Map<String, Object> deleteMedia(List<Map<String, Object>> set, String id, String what) {
        Map<String, Object> item = find(set, "id", id);
        if (item == null) {
            return reply("04", what + " tidak ditemukan");
        }
        set.remove(item);
        store.fotoFiles.remove(str(item, "file"));
        return ok(what + " berhasil dihapus", null);
    }

    // ---- KML ----

    /** admin_pdjjpt export_kml: one road (LineString) or one asset (Polygon), by id_ruas. */
    private Map<String, Object> exportOne(String id) throws IOException {
        Map<String, Object> road = find(store.roads, "id_line", id), aset = find(store.assets, "id_jurnal", id);
        if (road != null) {
            return writeKml("jalan_" + id, str(road, "nama_ruas"), placemark(str(road, "nama_ruas"),
                    str(road, "nama_kab_kota") + ", panjang " + str(road, "jarak") + " m",
                    "<LineString><tessellate>1</tessellate><coordinates>" + coordinates(strings(road, "polyline"), false)
                            + "</coordinates></LineString>"));
        }
        return aset == null ? reply("04", "Data tidak ditemukan") : writeKml("aset_" + id, str(aset, "nama_jalan"), polygon(aset));
    }

    /** support_pdjjpt export_kml: every asset of one kind. */
    private Map<String, Object> exportKind(String kind) throws IOException {
        if (!kind.matches("[123]")) {
            return reply("13", "Jenis aset tidak valid");
        }
        StringBuilder marks = new StringBuilder();
        for (Map<String, Object> aset : store.assets) {
            if (str(aset, "id_aset").equals(kind)) {
                marks.append(polygon(aset));
            }
        }
        String name = "aset_" + KINDS[Integer.parseInt(kind)];
        return marks.length() == 0 ? reply("04", "Tidak ada aset untuk diekspor") : writeKml(name, name, marks.toString());
    }

    /** Writes name.kml into the KML folder and answers where it is served, in both reply forms. */
    private Map<String, Object> writeKml(String name, String title, String placemarks) throws IOException {
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>"
                + xml(title) + "</name>\n" + placemarks + "</Document>\n</kml>\n";
        Files.write(kmlDir.resolve(name + ".kml"), kml.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> where = new LinkedHashMap<>();
        where.put("file_name", name + ".kml");
        where.put("url_path", store.base + "/files/kml/");
        where.put("url_file", name + ".kml");
        Map<String, Object> reply = ok("File KML berhasil dibuat", List.of(where));
        reply.putAll(where);
        return reply;
    }

    /** An asset as a Polygon, or as a Point at its centre when it has fewer than 3 corners. */
    private static String polygon(Map<String, Object> aset) {
        List<String> ring = strings(aset, "polygon");
        String shape = ring.size() < 3 ? "<Point><coordinates>" + coordinates(List.of(str(aset, "lng_center")), false) + "</coordinates></Point>"
                : "<Polygon><outerBoundaryIs><LinearRing><coordinates>" + coordinates(ring, true)
                + "</coordinates></LinearRing></outerBoundaryIs></Polygon>";
        return placemark(str(aset, "nama_jalan"), str(aset, "keterangan") + ", luas " + str(aset, "luas"), shape);
    }

    private static String placemark(String name, String description, String shape) {
        return "<Placemark>\n<name>" + xml(name) + "</name>\n<description>" + xml(description) + "</description>\n"
                + shape + "\n</Placemark>\n";
    }

    /** KML coordinates are lng,lat,alt; a ring ends on its first point. */
    private static String coordinates(List<String> latLngs, boolean ring) {
        List<double[]> pts = Geo.points(latLngs);
        if (ring) {
            pts.add(pts.get(0));
        }
        StringBuilder sb = new StringBuilder();
        for (double[] p : pts) {
            sb.append(sb.length() == 0 ? "" : " ").append(p[1]).append(',').append(p[0]).append(",0");
        }
        return sb.toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- request and reply helpers ----

    /** A value as text ("" when absent or null): strings, numbers and Editable text alike. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject object(JsonObject o, String key) {
        return o.get(key) != null && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    /** The first of the keys that carries a value. */
    private static String first(JsonObject o, String... keys) {
        for (String key : keys) {
            if (!text(o, key).isEmpty()) {
                return text(o, key);
            }
        }
        return "";
    }

    private static List<String> list(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.get(key) != null && o.get(key).isJsonArray()) {
            o.getAsJsonArray(key).forEach(e -> out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString()));
        }
        return out;
    }

    /** Items whose filterKey equals value (all when value is ""), each reduced to two keys. */
    private static List<Map<String, Object>> rows(List<Map<String, Object>> set, String filterKey, String value, String k1, String k2) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : set) {
            if (value.isEmpty() || str(item, filterKey).equals(value)) {
                out.add(pick(item, k1, k2));
            }
        }
        return out;
    }

    private static Map<String, Object> pick(Map<String, Object> item, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, str(item, key));
        }
        return out;
    }

    /** "00" with response_value when value is not null. */
    private static Map<String, Object> ok(String desc, Object value) {
        Map<String, Object> reply = reply("00", desc);
        if (value != null) {
            reply.put("response_value", value);
        }
        return reply;
    }

    static Map<String, Object> reply(String code, String desc) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response_code", code);
        reply.put("response_desc", desc);
        return reply;
    }
}
