#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that res/ defines and the given R.java
names keeps R.java's id (aapt honours public.xml). Run it after adding resources."""
import os, re, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/evlavex/android/zhanpianyi/R.java')
OUT = os.path.join(RES, 'values/public.xml')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'bool': 'bool',
              'integer': 'integer', 'attr': 'attr', 'string-array': 'array', 'integer-array': 'array',
              'array': 'array', 'declare-styleable': None, 'plurals': 'plurals'}


def pinned():
    ids, cls = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'public static final class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.search(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and cls not in ('styleable',):
            ids[(cls, m.group(1))] = int(m.group(2), 0)
    return ids


def defined():
    out = set()
    for d in sorted(os.listdir(RES)):
        kind = d.split('-')[0]
        for f in glob.glob(os.path.join(RES, d, '*')):
            if kind == 'values':
                if f == OUT:
                    continue
                text = open(f, encoding='utf-8').read()
                for tag, name in re.findall(r'<([\w-]+)\s+[^>]*?name="([^"]+)"', text):
                    if tag == 'item':
                        t = re.search(r'<item\s+[^>]*type="(\w+)"[^>]*name="%s"|<item\s+[^>]*name="%s"[^>]*type="(\w+)"'
                                      % (re.escape(name), re.escape(name)), text)
                        if t:
                            out.add((t.group(1) or t.group(2), name))
                    elif VALUE_TAGS.get(tag):
                        out.add((VALUE_TAGS[tag], name.replace('.', '_')))
                for name in re.findall(r'<attr\s+name="(\w+)"\s+format', text):
                    out.add(('attr', name))
            else:
                out.add((kind, os.path.basename(f).split('.')[0]))
    return out


ids = pinned()
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (t, n) in sorted(defined(), key=lambda k: ids.get(k, 0)):
    if (t, n) in ids:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids[(t, n)]))
lines.append('</resources>')
open(OUT, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
