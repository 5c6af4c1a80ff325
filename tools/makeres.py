#!/usr/bin/env python3
"""Writes the resource files listed in tools/resources.txt into src/main/resources.

Run from anywhere: python3 tools/makeres.py. The listing's header describes its lines; the
formats written are those ResourceCache, Font2, TextMenu/Scenario and Animations read.
"""
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src', 'main', 'resources')
# Id prefixes of the list shorthands: s = string (type 1, current pack, packed), p = png (type 2),
# d = data (type 3).
PREFIX = {'s': 0x21FF0000, 'p': 0x02000000, 'd': 0x03000000}


def utf(text):
    # DataOutputStream.writeUTF: modified UTF-8 after its u16 length.
    out = bytearray()
    for ch in text:
        c = ord(ch)
        if 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:
            out += bytes([0xC0 | c >> 6, 0x80 | c & 0x3F])
        else:
            out += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F])
    return struct.pack('>H', len(out)) + bytes(out)


def archive(entries):
    # Unpacked archive (flags 0): count, then per entry its number and start offset, then the
    # closing offset, then the entry data in the same (ascending) order.
    entries = sorted(entries.items())
    head = struct.pack('>HH', 0, len(entries))
    offset = 0
    for entry, data in entries:
        head += struct.pack('>Hi', entry, offset)
        offset += len(data)
    return head + struct.pack('>i', offset) + b''.join(d for _, d in entries)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, rgb):
    # Palette PNG, 8 bits, one palette entry; PLTE follows IHDR, so the palette starts at byte 41.
    rows = (b'\0' + b'\0' * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes.fromhex(rgb)) + chunk(b'IDAT', zlib.compress(rows, 9))
            + chunk(b'IEND', b''))


def wav(samples):
    # 8 kHz, 8-bit mono PCM of silence (0x80).
    data = b'\x80' * samples
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return (b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(data)) + b'WAVE'
            + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(data)) + data)


def main():
    strings, lists, files = {}, {}, {}
    pending = []
    for line in open(os.path.join(ROOT, 'tools', 'resources.txt'), encoding='utf-8'):
        line = line.rstrip('\n')
        if not line.strip() or line.startswith('#'):
            continue
        kind, entry, rest = (line.split(' ', 2) + [''])[:3]
        entry = int(entry, 16)
        if kind == 'string':
            strings[entry] = utf(rest.replace('\\n', '\n').replace('\\s', ' '))
        elif kind == 'list':
            pending.append((entry, rest.split()))
        elif kind == 'png':
            size, rgb = rest.split()
            w, h = size.split('x')
            files[entry] = png(int(w), int(h), rgb)
        elif kind == 'wav':
            files[entry] = wav(int(rest))
        elif kind == 'font':
            # Metrics for ' '..'~', each glyph `width` wide, side by side from x 0, and their sheet.
            sheet, height, line_height, width, rgb = rest.split()
            width = int(width)
            glyphs = b''.join(struct.pack('>HHB', c, (c - 32) * width, width) for c in range(32, 127))
            files[entry] = bytes([int(height), int(line_height)]) + glyphs
            files[int(sheet, 16)] = png(95 * width, int(height), rgb)
        elif kind == 'data':
            files[entry] = bytes(int(v) & 0xFF for v in rest.split())
        elif kind == 'anim':
            # Animations: count, then per animation 1 frame of ms with no tiles (16-bit numbers).
            count, ms = (int(v) for v in rest.split())
            files[entry] = struct.pack('>h', count) + struct.pack('>hhh', 1, ms, 0) * count
        else:
            raise SystemExit('unknown line: ' + line)
    for entry, tokens in pending:
        ids = []
        for t in tokens:
            lo, _, hi = t[1:].partition('-')
            if hi:
                # A range takes the strings of the listing that fall inside it.
                ids += [PREFIX[t[0]] | e for e in sorted(strings) if int(lo, 16) <= e <= int(hi, 16)]
            else:
                ids.append(PREFIX[t[0]] | int(lo, 16))
        lists[entry] = struct.pack('>H%dI' % len(ids), len(ids), *ids)
    os.makedirs(OUT, exist_ok=True)
    # Archive 0 is the string pack of pack 0, archive 14 ("/e") holds the lists.
    files_out = {'0': archive(strings), 'e': archive(lists)}
    files_out.update(('%x' % e, d) for e, d in files.items())
    for name, data in sorted(files_out.items()):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    print('%d files in %s' % (len(files_out), OUT))


if __name__ == '__main__':
    main()
