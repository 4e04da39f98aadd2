#!/usr/bin/env python3
"""Pins every resource that res/ defines to the id the given R.java names (the code uses some ids as plain
numbers), so that Debian's aapt gives them the same values. Called by pom.xml before aapt.

usage: public_ids.py R.java RES_DIR OUT_public.xml
Writes OUT (public.xml) and, beside it, ids.xml that declares every R.id name (aapt counts an id that only
a layout's @+id defines as undefined for public.xml). An R entry whose value lies in another type's range
(R.id names used as plain numbers in the raw range) is declared and pinned as that type.
"""
import os, re, sys

r_java, res_dir, out = sys.argv[1:4]
entries = []  # (class, name, value)
cls = None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'public static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.search(r'public static final int (\w+)\s*=\s*0x([0-9a-fA-F]+);', line)
    if m and cls:
        entries.append((cls, m.group(1), int(m.group(2), 16)))

# the type that owns each type byte
owner = {}
for c, n, v in entries:
    owner.setdefault((v >> 16) & 0xff, {}).setdefault(c, 0)
    owner[(v >> 16) & 0xff][c] += 1
type_of_byte = {b: max(cs, key=cs.get) for b, cs in owner.items()}

defined = set()
VALUE_TAGS = {'string': 'string', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer', 'bool': 'bool',
              'attr': 'attr', 'plurals': 'plurals'}
for d in sorted(os.listdir(res_dir)):
    base = d.split('-')[0]
    path = os.path.join(res_dir, d)
    for f in sorted(os.listdir(path)):
        if base == 'values':
            text = open(os.path.join(path, f), encoding='utf-8').read()
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                if tag == 'item':
                    continue
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], name.replace('.', '_')))
            for typ, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                defined.add((typ, name))
            for name, typ in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text):
                defined.add((typ, name))
        else:
            defined.add((base, f.split('.')[0]))

pub, ids, other = [], [], []
for c, n, v in entries:
    if v >> 24 != 0x7f:
        continue
    t = type_of_byte[(v >> 16) & 0xff]
    if c == 'id' and t == 'id':
        ids.append('  <item type="id" name="%s"/>' % n)
    elif c == 'id':
        # a view id used as a plain number inside another type's range: declared as that type
        other.append('  <item type="%s" name="%s">@null</item>' % (t, n))
    elif (t, n) not in defined:
        continue
    pub.append('  <public type="%s" name="%s" id="0x%08x"/>' % (t, n, v))

with open(out, 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(pub) + '\n</resources>\n')
with open(os.path.join(os.path.dirname(out), 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(ids + other) + '\n</resources>\n')
