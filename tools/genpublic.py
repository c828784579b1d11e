#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that aapt gives every resource
defined under src/main/res the number the committed R.java gives it. Run from the root
after adding or removing a resource: python3 tools/genpublic.py"""
import os, re, glob
RES = 'src/main/res'
r = {}
kind = None
for line in open('src/main/java/com/fenvanor/redpacket/R.java', encoding='utf-8'):
    m = re.search(r'class (\w+)', line)
    if m and m.group(1) != 'R':
        kind = m.group(1)
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        r.setdefault(kind, {})[m.group(1)] = m.group(2)
defined = {}
def add(kind, name):
    if name in r.get(kind, {}):
        defined.setdefault(kind, set()).add(name)
ids = set()
value_ids = set()
for f in glob.glob(RES + '/*/*'):
    folder, base = f.split('/')[-2], os.path.basename(f)
    if folder.startswith('values'):
        if base in ('public.xml', 'ids.xml'):
            continue
        text = open(f, encoding='utf-8').read()
        for tag, name in re.findall(r'<(string|color|dimen|style|attr)\s+name="([^"]+)"', text):
            add(tag, name.replace('.', '_'))
        for name in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text):
            value_ids.add(name)
    else:
        add(folder.split('-')[0], base.split('.')[0])
        if folder.startswith('layout'):
            ids.update(re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()))
for name in ids | value_ids:
    add('id', name)
with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(defined.get('id', set()) - value_ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
styles = {}
for f in glob.glob(RES + '/values*/*.xml'):
    for name in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
        styles[name.replace('.', '_')] = name
with open(RES + '/values/public.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind in sorted(defined):
        for name in sorted(defined[kind]):
            shown = styles.get(name, name) if kind == 'style' else name
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, shown, r[kind][name]))
    out.write('</resources>\n')
