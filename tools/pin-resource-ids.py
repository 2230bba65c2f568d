#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that the project defines under src/main/res
and whose name stands in one of the library R.java files of src/main/java gets the id written there.
Ids (R.id) are defined there too, since aapt pins only ids defined in values.
Run from the project's root after adding or removing resources: python3 tools/pin-resource-ids.py"""
import glob, os, re

RES = 'src/main/res'
pinned = {}
for path in glob.glob('src/main/java/**/R.java', recursive=True):
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6}|21[0-9]{8})\b', line)
        if m and kind != 'styleable':
            pinned[(kind, m.group(1))] = '0x%08x' % int(m.group(2), 0)

defined, used_ids, xml_names = set(), set(), {}
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
               'string-array': 'array', 'integer-array': 'array', 'integer': 'integer', 'attr': 'attr', 'bool': 'bool'}
for path in glob.glob(RES + '/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    if folder == 'values':
        if path.endswith('public.xml'):
            continue
        text = open(path, encoding='utf-8').read()
        for tag, n in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
            if tag in VALUE_TYPES:
                key = (VALUE_TYPES[tag], n.replace('.', '_'))
                defined.add(key)
                xml_names[key] = n
        for n in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text):
            defined.add(('id', n))
    else:
        defined.add((folder, name))
        if path.endswith('.xml'):
            used_ids.update(re.findall(r'@\+?id/(\w+)', open(path, encoding='utf-8').read()))
layout_only_ids = used_ids - {name for kind, name in defined if kind == 'id'}
defined.update(('id', n) for n in used_ids)

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/pin-resource-ids.py: ids fixed by the library R files. -->', '<resources>']
keys = sorted(k for k in defined if k in pinned)
lines += ['    <item type="id" name="%s"/>' % name for kind, name in keys if kind == 'id' and name in layout_only_ids]
lines += ['    <public type="%s" name="%s" id="%s"/>' % (kind, xml_names.get((kind, name), name), pinned[(kind, name)])
          for kind, name in keys]
lines.append('</resources>')
open(RES + '/values/public.xml', 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
print('%d resources pinned' % len(keys))
