#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

usage: android.py <target dir> <framework-res.apk> <excluded list>

1. Each library AAR that maven-dependency-plugin copied to target/aars gives its classes.jar and
   libs/*.jar to target/classes, and its res/ to aapt2 (compiled once, cached in target/aapt).
2. aapt2 links src/main/res and src/main/AndroidManifest.xml with every AAR's res/ into
   target/resources.ap_ (the resources Robolectric loads) and writes com.norvario.core.R.
3. Each library package whose code reads its own R gets an R with the symbols of its R.txt and
   the app's ids.
4. target/main-src holds links to the sources of src/main/java less those listed in
   the excluded list (build/excluded.txt: files that don't compile yet); kotlinc and javac compile that tree.
"""
import os, re, shutil, subprocess, sys, zipfile

target, framework, listing = sys.argv[1], sys.argv[2], sys.argv[3]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
aars = os.path.join(target, "aars")
cache = os.path.join(target, "aapt")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(cache, exist_ok=True)
os.makedirs(classes, exist_ok=True)


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))


def stale(out, *inputs):
    if not os.path.exists(out):
        return True
    t = os.path.getmtime(out)
    for i in inputs:
        for root, _, files in os.walk(i) if os.path.isdir(i) else [(os.path.dirname(i), [], [os.path.basename(i)])]:
            if os.path.getmtime(root) > t or any(os.path.getmtime(os.path.join(root, f)) > t for f in files):
                return True
    return False


# 1. AARs
libraries = []  # (package, R.txt path)
res_zips = []
for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not name.endswith(".aar"):
        continue
    aar = os.path.join(aars, name)
    out = os.path.join(cache, name[:-4])
    stamp = os.path.join(out, ".done")
    if stale(stamp, aar):
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        open(stamp, "w").close()
    for jar in [os.path.join(out, "classes.jar")] + [os.path.join(out, "libs", j) for j in
                                                      (os.listdir(os.path.join(out, "libs")) if os.path.isdir(os.path.join(out, "libs")) else [])]:
        if os.path.exists(jar) and jar.endswith(".jar"):
            with zipfile.ZipFile(jar) as z:
                for e in z.namelist():
                    if e.endswith(".class") and not e.startswith("META-INF/"):
                        dest = os.path.join(classes, e)
                        if not os.path.exists(dest):
                            z.extract(e, classes)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        z = out + ".zip"
        if stale(z, stamp):
            run("aapt2", "compile", "--dir", res, "-o", z)
        res_zips.append(z)
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    rtxt = os.path.join(out, "R.txt")
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        libraries.append((package, rtxt))

# 2. app resources and link
app_res = os.path.join(base, "src", "main", "res")
app_zip = os.path.join(cache, "app.zip")
if os.path.isdir(app_res):
    if os.path.exists(app_zip):
        os.remove(app_zip)
    run("aapt2", "compile", "--dir", app_res, "-o", app_zip)
    res_zips.append(app_zip)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
rtxt_app = os.path.join(cache, "R.txt")
link = ["aapt2", "link", "-o", os.path.join(target, "resources.ap_"), "-I", framework,
        "--manifest", os.path.join(base, "src", "main", "AndroidManifest.xml"),
        "--java", gen, "--custom-package", "com.norvario.core", "--output-text-symbols", rtxt_app,
        "--auto-add-overlay", "--no-version-vectors"]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    link += ["-A", assets]
for z in res_zips:
    link += ["-R", z]
run(*link)

# 3. library R classes: the library's symbols, the app's values
values = {}
for line in open(rtxt_app, encoding="utf-8"):
    kind, cls, name, value = line.rstrip("\n").split(" ", 3)
    values[(cls, name)] = (kind, value)
own = {"com.norvario.core", "de.evtevio.scanner"}
done = set()
for package, rtxt in libraries:
    if package in own or package in done:
        continue
    done.add(package)
    groups = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) < 4:
            continue
        kind, cls, name, value = parts
        kind, value = values.get((cls, name), (kind, value))
        groups.setdefault(cls, []).append((kind, name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for cls, items in sorted(groups.items()):
        lines.append("  public static final class %s {" % cls)
        for kind, name, value in items:
            if kind == "int[]":
                lines.append("    public static final int[] %s = %s;" % (name, value))
            else:
                lines.append("    public static final int %s = %s;" % (name, value))
        lines.append("  }")
    lines.append("}")
    d = os.path.join(gen, *package.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")

# 4. the sources that compile
src = os.path.join(base, "src", "main", "java")
tree = os.path.join(target, "main-src")
excluded = set()
if os.path.exists(listing):
    for line in open(listing, encoding="utf-8"):
        line = line.split("#")[0].strip()
        if line:
            excluded.add(line)
shutil.rmtree(tree, ignore_errors=True)
for root, _, files in os.walk(src):
    for f in files:
        path = os.path.join(root, f)
        rel = os.path.relpath(path, src)
        if rel in excluded or any(rel.startswith(e.rstrip("/") + "/") for e in excluded if e.endswith("/")):
            continue
        dest = os.path.join(tree, rel)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        os.symlink(path, dest)
