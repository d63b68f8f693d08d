# Writes the view-binding classes that AGP would generate for each layout (com.game.box.databinding).
import glob, os, re, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
res, out = sys.argv[1], sys.argv[2] + '/com/game/box/databinding'
os.makedirs(out, exist_ok=True)
camel = lambda s, first=False: re.sub(r'_(\w)', lambda m: m.group(1).upper(), ('_' if first else '') + s)

def cls(tag):
    if '.' in tag: return tag
    if tag in ('View', 'ViewStub', 'SurfaceView', 'TextureView'): return 'android.view.' + tag
    return ('android.webkit.' if tag == 'WebView' else 'android.widget.') + tag

for path in sorted(glob.glob(res + '/layout/*.xml')):
    name = os.path.basename(path)[:-4]
    b, root = camel(name, True) + 'Binding', ET.parse(path).getroot()
    rt, fields = cls(root.tag), []
    for e in root.iter():
        i = e.get(A + 'id', '')
        if not i.startswith('@+id/'): continue
        i = i[5:]
        if e.tag == 'include':
            t = camel(e.get('layout')[8:], True) + 'Binding'
            fields.append((t, camel(i), '%s.bind(v.findViewById(R.id.%s))' % (t, i)))
        else:
            t = cls(e.tag)
            fields.append((t, camel(i), '(%s) %s' % (t, 'v' if e is root else 'v.findViewById(R.id.%s)' % i)))
    body = ''.join('  public final %s %s;\n' % (t, f) for t, f, _ in fields)
    init = ''.join('    %s = %s;\n' % (f, x) for _, f, x in fields)
    open(out + '/' + b + '.java', 'w').write('''package com.game.box.databinding;

import android.view.*;
import com.game.box.R;

public final class %(b)s implements androidx.viewbinding.ViewBinding {
  private final %(rt)s rootView;
%(body)s
  private %(b)s(View v) {
    rootView = (%(rt)s) v;
%(init)s  }

  public %(rt)s getRoot() { return rootView; }

  public static %(b)s inflate(LayoutInflater i) { return inflate(i, null, false); }

  public static %(b)s inflate(LayoutInflater i, ViewGroup p, boolean attach) {
    View v = i.inflate(R.layout.%(name)s, p, false);
    if (attach) p.addView(v);
    return bind(v);
  }

  public static %(b)s bind(View v) { return new %(b)s(v); }
}
''' % locals())
