#!/usr/bin/env python3
"""Writes the game's maps, scripts, animations and placeholder images under src/main/resources/engine,
in the byte formats their loaders read (big-endian DataInputStream, UTF = u16 length + UTF-8):
  .M        Resources.loadMap, MapPlayer.load, ItemLayer.load, SpriteLayer.loadSprites, Event.load
  event.GG  EventEngine.loadCommonEvents        open.op  Game constructor (one UTF)
  .ani      AnimationData.load                  .png     plain RGBA placeholders
Not written here: systemdata/{property,item,magic,taozhuang}.bin, Font12.dat, audio/*.mid.
Run: python3 tools/content.py"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'engine')
# ids shared with tools/make_systemdata.py (property.bin, magic.bin, item.bin) and task.TK
HERO_PROP, NPC_PROP = 0, 1            # property ids (a map sprite's `delay`, DataTable.getPropertyValues(id, 1))
ENEMY_SKILL = 1                       # skill id parsed from enemy names "<kind>_<id>.ani" (one digit)
HERO_SKILL = 1                        # skill put in the hero's quick slot 0 by the quest giver
SKILLS = (1, 2, 3, 21, 22, 23)        # each needs magic_<id>.ani (Attack)
SHOP_ITEMS = '1,11,21,31,32'          # item ids sold by the NPC shop (commands 1024/1025)
QUEST = (0, 0)                        # task.TK quest: list 0 (main), index 0; giver = sprite id 1


def out(path, data):
    path = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


class W(bytearray):
    def b(s, *v): s.extend(struct.pack('>%db' % len(v), *v)); return s
    def h(s, *v): s.extend(struct.pack('>%dh' % len(v), *v)); return s
    def i(s, *v): s.extend(struct.pack('>%di' % len(v), *v)); return s
    def u(s, t): t = t.encode('utf-8'); s.extend(struct.pack('>H', len(t)) + t); return s


def png(path, w, h, *colors, band=0, vertical=False):
    """Flat RGBA image; with band > 0 the colours alternate every band pixels (across x, or down y)."""
    rows = []
    for y in range(h):
        row = bytearray(b'\0')
        for x in range(w):
            k = ((y if vertical else x) // band) % len(colors) if band else 0
            row += bytes(colors[k])
        rows.append(bytes(row))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    out(path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


# ---- .ani: actions of frames; frame = (parts, points, hold[, dx, dy]); part = (sx,sy,w,h,dx,dy,img,rot,tag),
# drawn only when tag < 0 (tag 4 = attack box); point = (x,y,b,tag); anchor = (x,y,type,v);
# collision = (x,y,w,h,type,index): type 0 feet, 3 hurt box, 5 hero reach, 6 HP bar.
def ani(path, images, actions, anchors=(), collisions=()):
    frames = [f for a in actions for f in a]
    d = W().h(max(1, len(images))).b(len(images))
    for slot, name in enumerate(images):
        d.u(name).b(slot)
    d.b(len(actions)).h(len(frames), sum(len(f[0]) for f in frames), sum(len(f[1]) for f in frames))
    for n, act in enumerate(actions):
        d.u('a%d' % n).b(len(act))
        for parts, points, *_ in act:
            d.h(len(parts))
            for p in parts:
                d.h(*p[:7]).b(*p[7:])
            d.h(len(points))
            for x, y, b, tag in points:
                d.h(x, y).b(b).h(tag)
    for act in actions:
        d.b(len(act))
        for f in act:
            d.h(*(f[3:5] or (0, 0)), f[2])      # movement dx, dy when the frame advances; hold ticks
    d.h(len(anchors))
    for x, y, t, v in anchors:
        d.h(x, y).b(t).h(v)
    d.h(len(collisions))
    for c in collisions:
        d.h(*c[:4]).b(c[4]).h(c[5])
    out(path, bytes(d))


def still(path, img, w, h, actions=1, hold=0, dy=None):
    """`actions` one-frame actions; action a shows cell a of a horizontal strip, centred above the pivot."""
    dy = -h if dy is None else dy
    ani(path, [img], [[([(w * a, 0, w, h, -w // 2, dy, 0, 0, -1)], [], hold)] for a in range(actions)])


def fighter(name, color, w=16, h=24, hurt=True):
    """Hero/enemy/NPC sprite: actions 0-2 idle, 3-5 walk, 6-8 hit, 9-11 cast, 12-23 attacks
    (attack box tag 4 and a bullet muzzle point tag 0); action 15 is also the boss's transform.
    Without the hurt box (NPCs) nothing can hit it."""
    png('imData/%s.png' % name[:-4], w, h, color)
    body = (0, 0, w, h, -w // 2, -h, 0, 0, -1)
    acts = []
    for a in range(24):
        if a < 12:
            acts.append([([body], [], (0, 0, 2, 4)[a // 3])])
        else:
            acts.append([([body, (0, 0, 48, 40, -24, -32, 0, 0, 4)], [(0, -h // 2, 0, 0)], 3)])
    ani('imData/' + name, [name[:-4] + '.png'], acts, [(0, -h, 0, 0)],
        [(-6, -4, 12, 4, 0, 0), (-28, -36, 56, 52, 5, 5), (-10, -h - 6, 20, 3, 6, 6)]
        + [(-w // 2, -h, w, h, 3, 3)] * hurt)


# ---- scripts: command = (code, [args], jump) ; args are (type, value); jump = frames skipped when a
# condition is false. Every script starts with its trigger condition, 203 (true), which registerEvent
# tests, and ends with 2001 (end).
I, B, S = (lambda v: ('int', v)), (lambda v: ('byte', v)), (lambda v: ('String', v))


def frames(cmds):
    cmds = [(203, [], None)] + list(cmds) + [(2001, [], None)]
    jumps = [c[2] for c in cmds if c[2] is not None]
    d = W().h(len(jumps), *jumps).h(len(cmds))
    for code, args, jump in cmds:
        d.h(code, 0 if jump is None else 100).b(len(args))
        for t, v in args:
            d.u(t).u(str(v)).u('').b(0)
    return bytes(d)


def event(x, y, w, h, eid, layer, cmds=None):
    """Event record; layer 0 walk-in, 1 action key, 3 on map load; kind 0 (sprite events take the
    bounds of the drawn parts). Without commands it has no frames and never starts."""
    return bytes(W().h(x, y, w, h, eid).b(layer, 0)) + (frames(cmds) if cmds else b'\0\0\0\0')


def sprite(ani_name, sid, stype, x, y, prop, ev, step=2, move=0):
    """Map sprite: idle facing down, not paused/frozen/unclamped/hidden; move = state.movement (AI mode)."""
    return bytes(W().u(ani_name).h(sid).b(stype).h(0, x, y).b(2, 0).i(step).b(0, 0, 0, 0).h(0, prop, move)) + ev


def say(text):
    """Message with avatar 0 (touxiang/0.png) on the left."""
    return (501, [S(text), B(0), B(0)], None)


def gamemap(name, cols, rows, portals, onload, sprites):
    """Walls round the edge, grass inside, portal tiles (value 3) under each portal event; portal =
    (col, row, target map, target col, target row, event id). The commands `onload` run as a
    layer-3 event when the map loads. Layers: 0 tiles, 1 events, 2 sprites."""
    t = [[1 if 0 < c < cols - 1 and 0 < r < rows - 1 else -2 for c in range(cols)] for r in range(rows)]
    evs = [event(0, 0, 16, 16, 900 + int(name), 3, onload)]
    for (c, r, to, tc, tr, eid) in portals:
        t[r][c] = 3
        evs.append(event(c * 16, r * 16, 16, 16, eid, 0, [(700, [S(to), I(tr), I(tc), B(2)], None)]))
    d = W().u(name).h(cols, 0).h(3)            # header height 0 = world-map region group (MapView)
    d.b(1).i(0).u('tiles.png').b(16, 16).h(cols, rows).b(*[v for row in t for v in row])
    d.b(2).i(1).i(len(evs))
    d.extend(b''.join(evs))
    d.b(3).i(2).h(len(sprites))
    d.extend(b''.join(sprites))
    out('mapGameData/%s.M' % name, bytes(d))


def main():
    # map tiles: 1 grass, 2 wall, 3 portal
    png('imData/tiles.png', 48, 16, (60, 150, 60, 255), (110, 110, 110, 255), (60, 90, 220, 255), band=16)
    fighter('zhujiaodongzuo.ani', (250, 250, 250, 255))
    fighter('npc.ani', (240, 200, 60, 255), hurt=False)
    # enemies: name, sprite type (SpriteLayer.createSprite; 108 falls to Monster), property id
    kinds = [('chaser', 102, 2), ('chaserb', 105, 3), ('chaserc', 104, 2), ('sentry', 106, 3),
             ('wanderer', 103, 2), ('pathchaser', 101, 3), ('walker', 2, 2), ('monster', 108, 3),
             ('boss', 107, 4)]
    for n, (kind, t, _) in enumerate(kinds):
        fighter('%s_%d.ani' % (kind, ENEMY_SKILL), (200, 25 * n, 60, 255), *((32, 40) if t == 107 else ()))
    fighter('jiqiren2_68.ani', (80, 0, 80, 255), 32, 40)      # Monster2 after its transform
    still('imData/bullet_%d.ani' % ENEMY_SKILL, 'bullet.png', 6, 6, dy=-3)
    png('imData/bullet.png', 6, 6, (255, 120, 0, 255))
    # Skill effects (Attack): actions 0 up, 1 side, 2 down; 4 frames moving 8 px each, attack box tag 4.
    png('imData/magic.png', 12, 12, (255, 80, 0, 255))
    ball = [(0, 0, 12, 12, -6, -18, 0, 0, -1), (0, 0, 20, 20, -10, -22, 0, 0, 4)]
    for sid in SKILLS:
        ani('imData/magic_%d.ani' % sid, ['magic.png'], [[(ball, [], 1, dx, dy)] * 4 for dx, dy in
                                                         ((0, -8), (8, 0), (0, 8))])
    for name, size, color in [('zuoji', (24, 16), (140, 90, 40)), ('jingling', (8, 8), (255, 150, 220)),
                              ('shengji', (32, 8), (255, 230, 0)), ('qianbi', (8, 8), (255, 210, 0)),
                              ('wupin', (10, 10), (0, 220, 220)), ('shoushangtexiao', (12, 12), (255, 255, 255)),
                              ('xiaoguaisiwangtexiao', (16, 16), (90, 90, 90)), ('buffer1', (6, 6), (0, 255, 0)),
                              ('buffer2', (6, 6), (255, 0, 255)), ('buffer3', (6, 6), (0, 160, 255))]:
        png('imData/%s.png' % name, *size, color + (255,))
        still('imData/%s.ani' % name, name + '.png', *size, hold=2)

    # system sprites (type 1). Cover: 0 title, 1 load (slot points tagged 0-2), 2 sound, 3 help.
    png('systemSprite/fengmian.png', 240, 320, (20, 30, 70, 255))
    cover = (0, 0, 240, 320, -120, -160, 0, 0, -1)
    ani('systemSprite/fengmian.ani', ['fengmian.png'],
        [[([cover], [(0, 40 * k - 40, 0, k) for k in range(3)] if a == 1 else [], 0)] for a in range(4)])
    # Menu: 20 actions (11 = world HUD, no panel), each with layout points tagged 0-31 on a
    # 28-pixel grid round the screen centre, and text rects 0-8 (collision type = index = n; 7, 8 tall).
    png('systemSprite/caidan.png', 220, 280, (60, 40, 20, 200))
    grid = [(-110 + k % 8 * 28, -150 + k // 8 * 28, 0, k) for k in range(32)]
    ani('systemSprite/caidan.ani', ['caidan.png'],
        [[([] if a == 11 else [(0, 0, 220, 280, -110, -140, 0, 0, -1)], grid, 0)] for a in range(20)],
        [(0, 0, 0, 0)], [(-100, 60 if n < 7 else -20, 200, 70 if n < 7 else 160, n, n) for n in range(9)])
    for name in ('fuyin', 'jinglingcao'):
        png('systemSprite/%s.png' % name, 12, 12, (255, 255, 120, 255))
        still('systemSprite/%s.ani' % name, name + '.png', 12, 12)
    png('systemSprite/wenhao.png', 8, 12, (255, 150, 0, 255))        # quest-giver mark (Task)
    still('systemSprite/wenhao.ani', 'wenhao.png', 8, 12)
    png('systemSprite/biaoqing.png', 160, 16, (255, 255, 0, 255), (255, 120, 0, 255), band=16)
    still('systemSprite/biaoqing.ani', 'biaoqing.png', 16, 16, actions=10, hold=8)
    # World map: regions (x, y, w, h, group = map header height, map id).
    ani('systemSprite/map.ani', [], [[([], [], 0)]], (), [(20, 20, 60, 40, 0, 1), (100, 20, 60, 40, 0, 2)])

    # images under systemimg: (path, w, h, colours, band, vertical)
    dim, grey = (0, 0, 0, 160), (160, 160, 160, 255)
    for path, w, h, cols, band, vert in [
            ('loading1', 200, 12, [grey], 0, 0), ('loading2', 196, 8, [(255, 140, 0, 255)], 0, 0),
            ('ziti', 80, 72, [(200, 60, 60, 255), (60, 200, 60, 255), (60, 60, 200, 255)], 12, 1),
            ('touming', 8, 16, [dim], 0, 0), ('toumingbj', 8, 8, [(0, 0, 80, 160)], 0, 0),
            ('item_icon', 256, 16, [(0, 200, 200, 255), (200, 0, 200, 255)], 16, 0),
            ('number_yellow', 88, 10, [(255, 255, 0, 255), (200, 200, 0, 255)], 8, 0),
            ('number_red', 88, 10, [(255, 60, 60, 255), (200, 0, 0, 255)], 8, 0),
            ('number_blue', 88, 10, [(80, 80, 255, 255), (0, 0, 200, 255)], 8, 0),
            ('bianjiao', 64, 8, [(200, 160, 80, 255)], 0, 0),
            ('wenzi', 60, 253, [(230, 230, 230, 255), (170, 170, 170, 255)], 11, 1),
            ('fashuxiaoguotubiao', 16, 176, [(0, 255, 0, 255), (255, 0, 0, 255)], 16, 1),
            ('zuoji', 32, 32, [(140, 90, 40, 255)], 0, 0), ('zuoji2', 32, 32, [(200, 140, 60, 255)], 0, 0),
            ('zuoji3', 32, 32, [(255, 200, 80, 255)], 0, 0),
            ('number0_%d', 8, 10, [(255, 255, 255, 255)], 0, 0), ('number1_%d', 10, 12, [(255, 40, 40, 255)], 0, 0),
            ('zhanshuzi', 110, 14, [(255, 200, 0, 255), (255, 120, 0, 255)], 10, 0),
            ('timebar_1', 60, 6, [(255, 200, 0, 255)], 0, 0), ('timebar_2', 60, 6, [(60, 60, 60, 255)], 0, 0),
            ('shuzi1', 60, 8, [(255, 255, 255, 255), (200, 200, 200, 255)], 6, 0),
            ('shuzi0', 60, 8, [(255, 255, 0, 255), (200, 200, 0, 255)], 6, 0),
            ('gongji', 16, 12, [(255, 100, 0, 255)], 0, 0), ('baoji', 16, 12, [(255, 0, 0, 255)], 0, 0),
            ('baifenhao', 8, 8, [(255, 255, 255, 255)], 0, 0), ('suduxian', 40, 40, [(255, 255, 255, 90)], 0, 0),
            ('xiaotouying', 16, 6, [dim], 0, 0), ('zhongtouying', 24, 8, [dim], 0, 0),
            ('datouying', 32, 10, [dim], 0, 0), ('numXXX', 80, 10, [(255, 255, 255, 255), grey], 8, 0),
            ('ui/01', 140, 16, [(120, 80, 40, 255), (160, 110, 60, 255)], 20, 0),
            ('ui/09', 66, 8, [(255, 255, 255, 255), (200, 200, 200, 255)], 6, 0),
            ('ui/06', 60, 5, [(255, 0, 0, 255)], 0, 0), ('ui/07', 60, 5, [(0, 80, 255, 255)], 0, 0),
            ('ui/08', 60, 5, [(0, 220, 0, 255)], 0, 0),
            ('ui/16', 256, 16, [(255, 120, 0, 255), (0, 120, 255, 255)], 16, 0),
            ('ui/jiantou', 10, 10, [(255, 255, 0, 255)], 0, 0)]:
        for n in range(10) if '%d' in path else [None]:
            png('systemimg/%s.png' % (path % n if n is not None else path), w, h, *cols, band=band, vertical=vert)
    for n in ('02', '05', '11', '12', '14', '15', '17', '18', '19', '20'):   # cursors, frames, lock
        png('systemimg/ui/%s.png' % n, 16, 16, (255, 255, 0, 110))
    png('touxiang/0.png', 48, 48, (240, 200, 60, 255))
    for n in range(3):                                                     # logos before the title
        png('systemimg/logo_%d.png' % n, 120, 60, (255, 255, 255, 255))

    out('mapGameData/open.op', bytes(W().u('1')))
    # task.TK (Task.load): short count; per quest byte list (0 main, 1 side), short giver, UTF title, UTF text.
    # The quest log shows either list, so each holds one quest.
    tk = W().h(2).b(QUEST[0]).h(1).u('第一个任务').u('去和村口的老人谈一谈。')
    out('mapGameData/task.TK', bytes(tk.b(1).h(-1).u('支线任务').u('在村里四处看看。')))

    # Common events queued by the menus (Game): each shows one message (500, placement 7).
    msgs = {-9: '精炼成功！', -10: '精炼失败。', -11: '升级成功！', -13: '已经达到最高等级。',
            -14: '福音不足。', -15: '尚未学会前置技能。', -16: '等级不足，无法升级。', -17: '尚未习得该技能。',
            -18: '精灵草不足。', -19: '请先放入要精炼的装备。', -20: '精炼材料不符。', -21: '金钱不足。',
            -22: '这里只能放入护符。', -23: '购买成功！', -24: '这里不能存档。', -25: '存档成功！',
            -26: '等级不足，无法装备。', -27: '精灵树尚未开启。', -28: '已经购买过了。', -29: '商城尚未开启。'}
    gg = W().h(len(msgs))
    for eid, text in sorted(msgs.items(), reverse=True):
        gg.h(eid).b(1).extend(frames([(500, [S(text), B(7)], None)]))
    out('mapGameData/event.GG', bytes(gg))

    # Map 1: hero spawn, quest giver, shopkeeper, portal to map 2. Story variable 0 (menus test it:
    # >= 4 opens the purchase shop, >= 15 the spirit tree): 0 -> 4 when the quest is taken, -> 15
    # when it is handed in. Quest states (Task): 1 offered (question mark), 2 taken, 4 done.
    quest = lambda state: (5000, [I(QUEST[0]), I(QUEST[1]), I(state)], None)
    var0 = lambda v: (7, [B(0), B(0), I(v)], None)
    talk = [(503, [I(1), B(0)], None),                               # 0 emoticon over the giver
            (200, [B(0), B(0), I(0)], 10),                           # 1 var0 != 0 -> 12
            say('勇士你好！传送门那边到处是妖怪，你愿意帮忙吗？'),
            (514, [B(10), S('愿意,不愿意'), S('1,0')], None),             # 3 choice -> var 10
            (200, [B(10), B(0), I(1)], 5),                           # 4 not 1 (no) -> 10
            quest(2), (1022, [I(0), I(HERO_SKILL)], None), var0(4),
            say('多谢！这个技能送给你，战斗中按1键施放。'), (2001, [], None),
            say('准备好了再来找我吧。'), (2001, [], None),  # 10
            (200, [B(0), B(0), I(4)], 8),                            # 12 handed in before -> end
            say('干得好！精灵树已经为你开启。'), quest(4), var0(15)] + [   # reward: tree points, charm,
            (1023, [I(item), I(1)], None) for item in (153, 154, 0, 180)] + [  # material, 300 gold (refining)
            (1017, [I(-100), I(0), I(1), I(11), I(300)], None)]
    # (indexes as listed; the file has the trigger 203 in front, jumps are relative)
    shop = [say('欢迎光临本店！'), (1024, [S(SHOP_ITEMS)], None), (1025, [S(SHOP_ITEMS)], None)]
    offer = [(200, [B(0), B(0), I(0)], 1), quest(1)]                 # var0 != 0 -> skip the offer
    gamemap('1', 20, 20, [(9, 2, '2', 4, 4, 110)], offer + [(3001, [B(1), B(-1)], None)], [
        sprite('zhujiaodongzuo.ani', 0, 100, 160, 240, HERO_PROP, event(0, 0, 0, 0, 100, 0), step=4),
        sprite('npc.ani', 1, 1, 104, 136, NPC_PROP, event(0, 0, 0, 0, 101, 1, talk)),
        sprite('npc.ani', 2, 1, 232, 136, NPC_PROP, event(0, 0, 0, 0, 102, 1, shop))])
    # Map 2: one enemy of each AI kind (sprite ids 11-19), portal back to map 1's spawn.
    gamemap('2', 30, 24, [(1, 1, '1', 10, 15, 210)], [(3001, [B(2), B(-1)], None)], [
        sprite('%s_%d.ani' % (kind, ENEMY_SKILL), 11 + n, t, 200 + n % 3 * 100, 120 + n // 3 * 100, prop,
               event(0, 0, 0, 0, 201 + n, 0), move=int(t == 108)) for n, (kind, t, prop) in enumerate(kinds)])


if __name__ == '__main__':
    main()
