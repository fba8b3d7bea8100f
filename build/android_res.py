#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR dependencies, compiles the app's
resources together with theirs with Debian's aapt 1, and writes the R classes.

usage: android_res.py PROJECT_DIR BUILD_DIR FRAMEWORK_RES_APK
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

project, build, framework = sys.argv[1:4]
aar_dir = os.path.join(build, "aar")
unpacked = os.path.join(build, "aar-x")
gen = os.path.join(build, "generated-sources", "r")


def unpack(aar, classes_dir):
    """Unzips an AAR once; its classes.jar and libs/*.jar go into classes_dir."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out + ".tmp")
        os.rename(out + ".tmp", out)
    stamp = os.path.join(classes_dir, ".aar-" + name)
    if not os.path.exists(stamp):
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith(".class"):
                            z.extract(entry, classes_dir)
        os.makedirs(classes_dir, exist_ok=True)
        open(stamp, "w").close()
    return out


def fixed_res(name, res):
    """A copy of an AAR's res folder with what aapt 1 rejects rewritten."""
    out = os.path.join(build, "aar-res", name)
    if os.path.isdir(out):
        return out
    shutil.copytree(res, out + ".tmp")
    used_ids, declared = set(), set()
    for root, _, files in os.walk(out + ".tmp"):
        for f in files:
            path = os.path.join(root, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            used_ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', text))
            if os.path.basename(root).startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                declared.update(re.findall(r'<item type="id" name="([^"]+)"', text))
                text = re.sub(r'<attr ([^>]*name="android:[^"]+"[^>]*)>', strip_format, text)
                text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)
            open(path, "w", encoding="utf-8").write(text)
    missing = sorted(used_ids - declared)
    if missing:
        os.makedirs(os.path.join(out + ".tmp", "values"), exist_ok=True)
        with open(os.path.join(out + ".tmp", "values", "aapt1_ids.xml"), "w") as f:
            f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in missing) + "</resources>\n")
    os.rename(out + ".tmp", out)
    return out


def strip_format(match):
    return "<attr " + re.sub(r'\s*format="[^"]*"', "", match.group(1)) + ">"


def dedupe(match):
    """Keeps the first declaration of each attr inside one declare-styleable."""
    seen = set()

    def one(m):
        if m.group(2) in seen:
            return ""
        seen.add(m.group(2))
        return m.group(0)
    return re.sub(r'(<attr [^>]*?name="([^"]+)"[^>]*/>|<attr [^>]*?name="([^"]+)"[^>]*>.*?</attr>)',
                  lambda m: one(m) if m.group(2) else m.group(0), match.group(0), flags=re.S)


def aars(kind):
    folder = os.path.join(aar_dir, kind)
    return sorted(os.path.join(folder, f) for f in os.listdir(folder) if f.endswith(".aar")) if os.path.isdir(folder) else []


os.makedirs(unpacked, exist_ok=True)
main_aars = aars("main")
main_names = set(os.path.basename(a) for a in main_aars)
libraries = [unpack(a, os.path.join(build, "classes")) for a in main_aars]
for a in aars("test"):
    if os.path.basename(a) not in main_names:
        unpack(a, os.path.join(build, "test-classes"))

res_dirs = [os.path.join(project, "src", "main", "res")]
packages = {}
for lib in libraries:
    manifest = open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    packages[package] = os.path.join(lib, "R.txt")
    res = os.path.join(lib, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(fixed_res(os.path.basename(lib), res))

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
       "-I", framework, "-J", gen, "-F", os.path.join(build, "resources.ap_"),
       "--output-text-symbols", build, "--extra-packages", "vn.norvavan.support"]
for d in res_dirs:
    cmd += ["-S", d]
subprocess.run(cmd, check=True)

# R classes of the libraries: their own names, with the values aapt gave the app.
values = {}
for line in open(os.path.join(build, "R.txt"), encoding="utf-8"):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    values[(rtype, name)] = (kind, value)
for package, rtxt in sorted(packages.items()):
    if not os.path.exists(rtxt):
        continue
    types = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            kind, value = values[(parts[1], parts[2])]
            types.setdefault(parts[1], []).append((kind, parts[2], value))
    if not types:
        continue
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, entries in sorted(types.items()):
            f.write("    public static final class %s {\n" % rtype)
            for kind, name, value in entries:
                if kind == "int[]":
                    f.write("        public static int[] %s = %s;\n" % (name, value))
                else:
                    f.write("        public static int %s = %s;\n" % (name, value))
            f.write("    }\n")
        f.write("}\n")
