#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that res/ defines gets the id R.java gives it."""
import os, re
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/com/bh/cig/R.java"), encoding="utf-8").read()
ids, kind = {}, None
for line in rjava.splitlines():
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind:
        ids[(kind, m.group(1))] = m.group(2)
defined, layout_ids = set(), set()
for d in os.listdir(res):
    base = d.split("-")[0]
    for f in os.listdir(os.path.join(res, d)):
        path = os.path.join(res, d, f)
        text = open(path, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
        if base == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for tag, name in re.findall(r'<(string|color|dimen|style|array|string-array|integer-array|drawable|item)\b[^>]*name="([^"]+)"', text):
                t = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                if tag == "item":
                    m = re.search(r'<item\b[^>]*name="%s"[^>]*type="(\w+)"|<item\b[^>]*type="(\w+)"[^>]*name="%s"' % (re.escape(name), re.escape(name)), text)
                    if not m:
                        continue
                    t = m.group(1) or m.group(2)
                defined.add((t, name.replace(".", "_")))
        else:
            defined.add((base, f.split(".")[0]))
        layout_ids.update(re.findall(r'@\+id/(\w+)', text))
rows = sorted((ids[k], k) for k in defined if k in ids)
rows += sorted((ids[("id", n)], ("id", n)) for n in layout_ids if ("id", n) in ids)
with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(layout_ids):
        if ("id", n) in ids:
            out.write('    <item type="id" name="%s"/>\n' % n)
    out.write("</resources>\n")
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for v, (t, n) in sorted(set(rows)):
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, v))
    out.write("</resources>\n")
missing = sorted(k for k in defined if k not in ids) + sorted(("id", n) for n in layout_ids if ("id", n) not in ids)
if missing:
    print("not in R.java:", missing)
