# Writes one R per library (its R.txt symbols, ids from the app link) and view binding classes.
import glob, os, re, shutil, sys
import xml.etree.ElementTree as ET
T = sys.argv[1]
app = {}
for l in open(T + '/R.txt'):
    k, t, n, v = l.rstrip('\n').split(' ', 3)
    app[t, n] = (k, v)
libs = {}
for txt in glob.glob(T + '/aar/*/R.txt'):
    m = re.search(r'package="([^"]+)"', open(os.path.dirname(txt) + '/AndroidManifest.xml').read())
    s = libs.setdefault(m.group(1), set())
    for l in open(txt):
        if l.strip():
            s.add(tuple(l.split(' ', 3)[1:3]))
shutil.rmtree(T + '/rlib', True)
for pkg, syms in libs.items():
    if not syms:
        continue
    by = {}
    for t, n in sorted(syms):
        if (t, n) in app:
            by.setdefault(t, []).append((n,) + app[t, n])
    d = T + '/rlib/' + pkg.replace('.', '/')
    os.makedirs(d, exist_ok=True)
    with open(d + '/R.java', 'w') as o:
        o.write('package %s;\npublic final class R {\n' % pkg)
        for t, l in by.items():
            o.write(' public static final class %s {\n' % t)
            for n, k, v in l:
                o.write('  public static %s %s = %s;\n' % (k, n, v.replace('{', 'new int[] {') if k == 'int[]' else v))
            o.write(' }\n')
        o.write('}\n')

A = '{http://schemas.android.com/apk/res/android}'
PKG = 'com.galrorel.app.videodownloader.databinding'
out = T + '/generated-sources/r/' + PKG.replace('.', '/')
shutil.rmtree(out, True)
os.makedirs(out)
res = 'src/main/res/layout/'
layouts = {os.path.basename(f)[:-4]: ET.parse(f).getroot() for f in sorted(glob.glob(res + '*.xml'))}
camel = lambda s: re.sub(r'_(\w)', lambda m: m.group(1).upper(), s)
pascal = lambda s: camel(s)[0].upper() + camel(s)[1:]

def cls(e):
    t = e.tag
    if t == 'view':
        t = e.get('class', 'View')
    if t in ('fragment', 'merge', 'include'):
        return 'android.view.View'
    if '.' in t:
        return t
    if t in ('View', 'ViewStub', 'SurfaceView', 'TextureView', 'ViewGroup'):
        return 'android.view.' + t
    return ('android.webkit.' if t == 'WebView' else 'android.widget.') + t

for name, root in layouts.items():
    if root.get('{http://schemas.android.com/tools}viewBindingIgnore') == 'true':
        continue
    b = pascal(name) + 'Binding'
    merge = root.tag == 'merge'
    rt = cls(root)
    fields, init = [], []
    for e in root.iter():
        i = e.get(A + 'id')
        if not i or '/' not in i:
            continue
        rid, f = ('android.R.id.' if i.startswith('@android:') else 'R.id.') + i.split('/')[1], camel(i.split('/')[1])
        if f == 'rootView' or any(f == x[1] for x in fields):
            continue
        if e.tag == 'include':
            inc = e.get('layout').split('/')[1]
            t = pascal(inc) + 'Binding'
            arg = 'v' if layouts.get(inc) is not None and layouts[inc].tag == 'merge' else 'v.findViewById(%s)' % rid
            init.append('%s = %s.bind(%s);' % (f, t, arg))
        else:
            t = cls(e)
            init.append('%s = v.findViewById(%s);' % (f, rid))
        fields.append((t, f))
    o = ['package %s;' % PKG, 'import android.view.*;', 'import com.umix.app.musicplayer.R;',
         'public final class %s implements androidx.viewbinding.ViewBinding {' % b,
         ' public final %s rootView;' % rt]
    o += [' public final %s %s;' % x for x in fields]
    o += [' private %s(View v) { rootView = (%s) v; %s }' % (b, rt, ' '.join(init)),
          ' @Override public %s getRoot() { return rootView; }' % rt,
          ' public static %s bind(View v) { return new %s(v); }' % (b, b)]
    if merge:
        o.append(' public static %s inflate(LayoutInflater i, ViewGroup p) { i.inflate(R.layout.%s, p); return bind(p); }' % (b, name))
    else:
        o += [' public static %s inflate(LayoutInflater i) { return inflate(i, null, false); }' % b,
              ' public static %s inflate(LayoutInflater i, ViewGroup p, boolean a) { View v = i.inflate(R.layout.%s, p, false); if (a) p.addView(v); return bind(v); }' % (b, name)]
    open('%s/%s.java' % (out, b), 'w').write('\n'.join(o) + '\n}\n')
