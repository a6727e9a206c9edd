"""Rewrites library res/ that Debian's aapt 10 refuses (see build/resources.sh)."""
import os, re, sys

root = sys.argv[1]
macros = {}
xml = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
for p in xml:
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
        macros[m.group(1)] = m.group(2).strip()


def macro(m):
    v = macros[m.group(1)]
    return re.sub(r'@macro/(\w+)', macro, v)


for p in xml:
    s = t = open(p, encoding='utf-8').read()
    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
    s = re.sub(r'@macro/(\w+)', macro, s)
    s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
    s = re.sub(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?', r'<attr \1', s)
    s = s.replace('"@id/', '"@+id/') if '/layout' in p else s
    s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    if s != t:
        open(p, 'w', encoding='utf-8').write(s)
