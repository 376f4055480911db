#!/usr/bin/env python3
"""Pins aapt 1's resource ids to the hand-kept R.java, the one place where ids live.

usage: pin_ids.py R.java RES_DIR OUT_DIR
Writes OUT_DIR/values/public.xml, a <public> for each R.java entry whose resource exists in
RES_DIR (aapt 1 refuses one for a missing resource), and OUT_DIR/values/ids.xml declaring
every R.id (an id made only by "@+id/" in a layout could not be pinned). aapt takes OUT_DIR
as a second -S with --auto-add-overlay.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

rjava, resdir, outdir = sys.argv[1:4]

ids, kind = {}, None
for line in open(rjava, encoding="utf-8"):
    m = re.match(r"\s*public\s+static\s+final\s+class\s+(\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public\s+static\s+final\s+int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
    if m and kind and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2), 0)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "attr": "attr", "bool": "bool", "integer": "integer", "array": "array",
              "string-array": "array", "integer-array": "array", "drawable": "drawable"}
present = set()
for folder in sorted(os.listdir(resdir)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(resdir, folder))):
        if name.startswith("."):
            continue
        if kind != "values":
            present.add((kind, name.split(".")[0]))
            continue
        for el in ET.parse(os.path.join(resdir, folder, name)).getroot().iter():
            rname = el.get("name")
            if not rname or rname.startswith("android:"):
                continue
            if el.tag == "item" and el.get("type"):
                present.add((el.get("type"), rname))
            elif el.tag in VALUE_TAGS:
                present.add((VALUE_TAGS[el.tag], rname))
            elif el.tag == "enum":
                present.add(("id", rname))

missing = sorted(k for k in present - set(ids) if k[0] != "id")
for kind, rname in missing:
    print(f"pin_ids: {kind}/{rname} has no line in R.java", file=sys.stderr)
if missing:
    sys.exit(1)

os.makedirs(os.path.join(outdir, "values"), exist_ok=True)
with open(os.path.join(outdir, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, rname), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if kind == "id" or (kind, rname) in present:
            out.write(f'    <public type="{kind}" name="{rname}" id="0x{value:08x}" />\n')
    out.write("</resources>\n")
with open(os.path.join(outdir, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, rname in sorted(k for k in ids if k[0] == "id"):
        out.write(f'    <item type="id" name="{rname}" />\n')
    out.write("</resources>\n")
