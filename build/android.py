#!/usr/bin/env python3
"""The Android part of the Maven build (see BUILD-NOTES.md in the project's shared notes):
unpacks the AARs that Maven copied, puts their classes where javac and surefire see them, runs Debian's aapt once
over the app's and the libraries' resources (making the app's R, each library's R and the resource apk) and writes
the properties file from which Robolectric loads the manifest and the resources.

usage: android.py PROJECT_DIR BUILD_DIR
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# A library's resources come before its dependencies' (the first -S wins on duplicates).
ORDER = ["materialdatetimepicker", "android-maps-utils", "navigation-ui", "material", "glide", "okhttp3-integration",
         "play-services-tasks", "play-services-basement", "appcompat-resources", "appcompat", "viewpager2", "fragment",
         "activity", "recyclerview", "coordinatorlayout", "drawerlayout", "transition", "cardview", "viewpager",
         "loader", "customview", "vectordrawable-animated", "vectordrawable", "lifecycle", "savedstate", "core"]


def rank(name):
    for i, prefix in enumerate(ORDER):
        if name.startswith(prefix + "-"):
            return i
    return len(ORDER)


def unpack(aar_dir, out, classes):
    libs = []
    for aar in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        name = aar[:-4]
        dest = os.path.join(out, name)
        if not os.path.exists(os.path.join(dest, ".done")):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
                z.extractall(dest)
            jars = [os.path.join(dest, "classes.jar")]
            libdir = os.path.join(dest, "libs")
            if os.path.isdir(libdir):
                jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if n.endswith(".class")])
            open(os.path.join(dest, ".done"), "w").close()
        libs.append((name, dest))
    return libs


def copy_res(src, dst):
    """A copy of a library's res that aapt v1 reads: <id name="x"/> becomes <item type="id" name="x"/>."""
    shutil.rmtree(dst, ignore_errors=True)
    for folder in os.listdir(src):
        if re.search(r"-v3\d", folder):
            continue
        os.makedirs(os.path.join(dst, folder))
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if folder.startswith("values") and f.endswith(".xml"):
                text = open(s, encoding="utf-8").read()
                text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
                text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
                open(d, "w", encoding="utf-8").write(text)
            else:
                shutil.copy(s, d)


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(package, lib_symbols, merged, gen):
    lines = ["package %s;" % package, "", "public final class R {"]
    by_type = {}
    for (rtype, name) in lib_symbols:
        if (rtype, name) in merged:
            by_type.setdefault(rtype, []).append(name)
    for rtype in sorted(by_type):
        lines.append("    public static final class %s {" % rtype)
        for name in sorted(by_type[rtype]):
            jtype, value = merged[(rtype, name)]
            lines.append("        public static %s %s = %s;" % (jtype, name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main(project, build):
    classes, test_classes = os.path.join(build, "classes"), os.path.join(build, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    libs = unpack(os.path.join(build, "aars", "main"), os.path.join(build, "aar"), classes)
    unpack(os.path.join(build, "aars", "test"), os.path.join(build, "aar"), test_classes)
    libs.sort(key=lambda lib: rank(lib[0]))

    res_dirs, packages = [], []
    for name, dest in libs:
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.isdir(os.path.join(dest, "res")) and os.listdir(os.path.join(dest, "res")):
            copy_res(os.path.join(dest, "res"), os.path.join(build, "res", name))
            res_dirs.append(os.path.join(build, "res", name))
        if os.path.exists(os.path.join(dest, "R.txt")):
            packages.append((package, os.path.join(dest, "R.txt")))

    gen = os.path.join(build, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(build, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch", "-M", manifest, "-I", FRAMEWORK,
           "-S", os.path.join(project, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-J", gen, "--output-text-symbols", build, "-F", apk]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    merged = read_symbols(os.path.join(build, "R.txt"))
    done = {"com.bm.surveyor"}
    for package, rtxt in packages:
        if package not in done:
            done.add(package)
            write_library_r(package, read_symbols(rtxt), merged, gen)

    tools = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.bm.surveyor\n"
                % (manifest, apk))


if __name__ == "__main__":
    main(os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2]))
