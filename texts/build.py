# Builds the string tables: texts/<lang>.txt (KEY=text lines) -> src/main/resources/lang/<lang>/s.bin, and
# texts/en.txt -> src/main/resources/s.bin. Layout: int count, then count pairs of writeUTF key, writeUTF text.
# Run from the repo root: python3 texts/build.py
import os, struct
def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b
for lang in ('en', 'es', 'de', 'it', 'fr', 'pt'):
    pairs = [l.rstrip('\n').split('=', 1) for l in open('texts/%s.txt' % lang, encoding='utf-8') if '=' in l]
    data = struct.pack('>i', len(pairs)) + b''.join(utf(k) + utf(v) for k, v in pairs)
    os.makedirs('src/main/resources/lang/' + lang, exist_ok=True)
    for path in ['src/main/resources/lang/%s/s.bin' % lang] + (['src/main/resources/s.bin'] if lang == 'en' else []):
        open(path, 'wb').write(data)
