#!/usr/bin/python3
# Writes src/main/resources/engine/systemdata/Font12.dat, the 12-px font read by FontData.load.
# Source: the 12-px WenQuanYi bitmap font of Debian's xfonts-wqy, turned into BDF by pcf2bdf:
#   pcf2bdf -o /tmp/wqy12.bdf /usr/share/fonts/X11/misc/wenquanyi_9pt.pcf
#   python3 tools/font12.py /tmp/wqy12.bdf
# Characters: printable ASCII, all of GB2312, and every character in the game's string literals.
# Format: int16 n; n x uint16 char (ascending); n x 18 bytes (12 rows of 12 bits, MSB first).
import glob, os, re, struct, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main')
want = set(chr(c) for c in range(32, 127))
for b1 in range(0xA1, 0xF8):
    for b2 in range(0xA1, 0xFF):
        try:
            want.add(bytes([b1, b2]).decode('gb2312'))
        except UnicodeDecodeError:
            pass
for p in glob.glob(os.path.join(root, 'java', '**', '*.java'), recursive=True):
    t = re.sub(r'\\u+([0-9a-fA-F]{4})', lambda m: chr(int(m.group(1), 16)), open(p, encoding='utf-8').read())
    for m in re.finditer(r'"((?:[^"\\\n]|\\.)*)"', t):
        want.update(m.group(1))

glyphs = {}
enc = None
for line in open(sys.argv[1], encoding='latin-1'):
    f = line.split()
    if not f:
        continue
    if f[0] == 'ENCODING':
        enc = int(f[1])
    elif f[0] == 'BBX':
        w, h, xo, yo = map(int, f[1:])
    elif f[0] == 'BITMAP':
        rows = []
    elif f[0] == 'ENDCHAR':
        if enc >= 0 and chr(enc) in want:
            cell = [0] * 12
            for i, r in enumerate(rows):
                y = 9 - (yo + h - 1 - i)          # baseline under cell row 9
                if 0 <= y < 12:
                    v, s = int(r, 16) >> (len(r) * 4 - w), 12 - w - xo
                    cell[y] = (v << s if s >= 0 else v >> -s) & 0xFFF
            glyphs[enc] = cell
        enc = None
    elif enc is not None and len(f) == 1 and re.fullmatch(r'[0-9A-Fa-f]+', f[0]):
        rows.append(f[0])

codes = sorted(glyphs)
out = struct.pack('>h', len(codes)) + b''.join(struct.pack('>H', c) for c in codes)
for c in codes:
    bits = 0
    for r in glyphs[c]:
        bits = bits << 12 | r
    out += bits.to_bytes(18, 'big')
open(os.path.join(root, 'resources', 'engine', 'systemdata', 'Font12.dat'), 'wb').write(out)
print(len(codes), 'glyphs,', len(out), 'bytes; missing:', ''.join(sorted(c for c in want if ord(c) not in glyphs and c.strip())))
