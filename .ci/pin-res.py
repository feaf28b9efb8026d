#!/usr/bin/env python3
"""Pins every resource that src/main/res defines to the id that R.java gives it.

Writes res/values/ids.xml (each @+id of the layouts) and res/values/public.xml.
Run it after adding or removing a resource: python3 .ci/pin-res.py
"""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, 'src/main/res')
rjava = open(os.path.join(top, 'src/main/java/com/renmevo/merchant/R.java'), encoding='utf-8').read()

ids, kind = {}, None
for line in rjava.splitlines():
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m:
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

defined, new_ids = set(), set()
for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(path)):
        text = open(os.path.join(path, name), encoding='utf-8', errors='replace').read()
        if kind in ('layout', 'menu', 'drawable'):
            defined.add((kind, name.split('.')[0]))
            new_ids.update(re.findall(r'@\+id/(\w+)', text))
        elif kind == 'values' and name not in ('public.xml', 'ids.xml'):
            for tag, res_name in re.findall(r'<(string|color|style|dimen|item type="id")\s+name="([\w.]+)"', text):
                defined.add(('id' if tag.startswith('item') else tag, res_name))

defined.update(('id', n) for n in new_ids)
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(new_ids):
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')

missing = []
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        value = ids.get(kind, {}).get(name.replace('.', '_'))
        if value is None:
            missing.append('%s/%s' % (kind, name))
            continue
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, value))
    out.write('</resources>\n')
if missing:
    sys.exit('not in R.java: ' + ', '.join(missing))
