#!/usr/bin/env python3
"""Writes property.bin, item.bin, magic.bin and taozhuang.bin under src/main/resources/engine/systemdata, in the byte
formats DataTable.loadProperties/loadItems/loadAttributes and GameCanvas (taozhuang) read.

Property ids (the `delay` field of a map sprite):
  0 主角 hero (sprite type 100)   1 村民 NPC (type 1, no loot)
  2 小妖 weak enemy, respawns (e.g. type 103)   3 狼妖 enemy (e.g. 101)   4 妖王 boss (e.g. 105)
Property list 1 (18 ints): 0 HP, 1 MP, 2 atk, 3 def, 4 m.atk, 5 m.def, 6 hit, 7 dodge, 8 crit
resist, 9 crit, 10 exp, 11 gold, 12 level, 13, 14, 15 knock-back, 16 attack cooldown, 17 respawn
(-1 never). List 3 (loot): coin %, item %, item id.
Item list 1 (20 shorts): 0 icon, 1-10 stats as above, 11 price, 12 type (0 weapon, 1 armour,
2 accessory, 3 consumable/material, 4 tree points), 13/14 refine level/max, 15 refined id,
16 quality (material 180+quality), 17 level needed, 18 refine chance /1000, 19 set row.
Skill (16 shorts): 0 power, 1 power %, 2 cooldown, 3 MP, 4 kind (7 freezes), 5, 6 level needed,
7 buff id (-1 none), 8 level (0 = not learnt), 9 max level, 10 cost in item 153, 11 action (-1
default), 12 prerequisite cell (1-based, -1 none), 13 buff chance %, 14 next id, 15 spawn (0 caster).
Buff (second section): kind 1 self buff; 0 atk %, 1 def %, 4 hold (0), 5 duration.
Spirit (third section, 16 shorts): 0-9 stat %, 10 level, 11 max, 12 cost in item 154,
13 prerequisite cell, 14 next id, 15 level needed.
"""
import os
import struct

HERE = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'engine', 'systemdata')


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def shorts(v):
    return struct.pack(">%dh" % len(v), *v)


def ints(v):
    return struct.pack(">%di" % len(v), *v)


PROPS = [  # id, name, list1, list3
    (0, "主角", [200, 50, 20, 10, 15, 10, 90, 5, 0, 5, 0, 100, 1, 0, 0, 0, 10, -1], []),
    (1, "村民", [100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, -1], []),
    (2, "小妖", [60, 0, 12, 4, 0, 2, 80, 5, 0, 5, 10, 10, 1, 0, 0, 8, 20, 200], [100, 100, 31]),
    (3, "狼妖", [120, 0, 18, 8, 0, 4, 85, 8, 0, 8, 25, 20, 3, 0, 0, 8, 25, -1], [100, 100, 11]),
    (4, "妖王", [400, 100, 30, 15, 20, 10, 90, 10, 5, 10, 100, 100, 5, 0, 0, 0, 30, -1], [100, 100, 2]),
]


def property_bin():
    out = struct.pack(">b", len(PROPS))
    for pid, name, l1, l3 in PROPS:
        out += utf("p") + struct.pack(">h", pid) + utf(name)
        for lst in (l1, [], l3):
            out += struct.pack(">b", len(lst)) + ints(lst)
    for lv in range(255):  # HP, MP, atk, def, m.atk, m.def, hit, dodge, crit res., crit, exp to next, prop 14
        out += ints([20, 5, 2, 1, 2, 1, 1, 0, 0, 0, 50 * (lv + 1), 0])
    strings = [(0, "\\1*2-\\4")]  # damage: attack*2 - defence, evaluated left to right
    out += struct.pack(">b", len(strings))
    for key, text in strings:
        out += struct.pack(">b", key) + utf(text)
    return out


def item(icon, stats, price, typ, ref=(0, 0, 0), quality=0, level=1, chance=0, set_row=-1):
    st = dict(stats)
    return [icon] + [st.get(k, 0) for k in range(1, 11)] + [price, typ, ref[0], ref[1], ref[2],
                                                           quality, level, chance, set_row]


ITEMS = [  # id, name, description, list1
    (1, "木剑", "木剑：普通的木剑", item(0, {3: 5}, 100, 0, (0, 1, 2), 0, 1, 500, 0)),
    (2, "铁剑", "铁剑：锋利的铁剑", item(1, {3: 12}, 300, 0, (1, 1, 2), 0, 3, 0, 0)),
    (11, "布衣", "布衣：粗布衣服", item(2, {1: 20, 4: 5}, 80, 1, (0, 0, 11), 0, 1, 0, 0)),
    (12, "皮甲", "皮甲：结实的皮甲", item(3, {4: 10}, 200, 1, (0, 0, 12), 0, 3, 0, 0)),
    (21, "玉佩", "玉佩：增加生命", item(4, {1: 30, 2: 10}, 150, 2, (0, 0, 21), 0, 1, 0, 0)),
    (22, "戒指", "戒指：增加暴击", item(5, {10: 5}, 200, 2, (0, 0, 22), 0, 3, 0, 0)),
    (31, "草药", "草药：恢复生命", item(6, {1: 50}, 20, 3)),
    (32, "灵药", "灵药：恢复魔法", item(7, {2: 30}, 40, 3)),
    (153, "技能点", "技能点：学习技能", item(8, {}, 0, 4)),
    (154, "灵力", "灵力：修炼元神", item(9, {}, 0, 4)),
    (0, "护符", "护符：精炼必定成功", item(11, {}, 100, 3)),
    (180, "精铁", "精铁：精炼装备", item(10, {}, 50, 3)),
]


def item_bin():
    out = struct.pack(">i", len(ITEMS))
    for iid, name, desc, l1 in ITEMS:
        out += utf("i") + struct.pack(">B", iid) + utf(name) + utf(desc)
        out += struct.pack(">h", len(l1)) + shorts(l1) + struct.pack(">hh", 0, 0)
    return out


SKILLS = [  # id, name, description, icon, values
    (1, "火球术", "火球术：向前方发出火球", 0, [30, 100, 40, 10, 1, 0, 1, -1, 0, 1, 1, -1, -1, 0, 21, 0]),
    (21, "火球术", "火球术：向前方发出火球", 0, [45, 120, 40, 10, 1, 0, 1, -1, 1, 1, 1, -1, -1, 0, 21, 0]),
    (2, "护体术", "护体术：提升攻击防御", 1, [0, 0, 100, 15, 1, 0, 2, 1, 0, 1, 1, -1, -1, 100, 22, 0]),
    (22, "护体术", "护体术：提升攻击防御", 1, [0, 0, 100, 15, 1, 0, 2, 1, 1, 1, 1, -1, -1, 100, 22, 0]),
    (3, "冰封术", "冰封术：冻结敌人", 2, [20, 100, 200, 20, 7, 0, 3, -1, 0, 1, 2, -1, 1, 0, 23, 0]),
    (23, "冰封术", "冰封术：冻结敌人", 2, [30, 100, 200, 20, 7, 0, 3, -1, 1, 1, 2, -1, 1, 0, 23, 0]),
]
BUFFS = [(1, 1, [20, 20, 0, 0, 0, 100])]  # id, kind, values
SPIRITS = [  # id, name, values
    (1, "聚灵诀：提升生命与攻击", [10, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, -1, 31, 1]),
    (31, "聚灵诀：提升生命与攻击", [10, 0, 10, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, -1, 31, 1]),
]


def magic_bin():
    out = struct.pack(">b", len(SKILLS))
    for sid, name, desc, icon, v in SKILLS:
        out += struct.pack(">b", sid) + utf(name) + utf(desc) + struct.pack(">bb", icon, len(v)) + shorts(v)
    out += struct.pack(">b", len(BUFFS))
    for bid, kind, v in BUFFS:
        out += struct.pack(">bbbb", bid, kind, 0, len(v)) + shorts(v)
    out += struct.pack(">b", len(SPIRITS))
    for pid, name, v in SPIRITS:
        out += struct.pack(">b", pid) + utf("s") + utf(name) + struct.pack(">bb", 0, len(v)) + shorts(v)
    return out


# Set row 0 (every equipment item has set row 0): ten stat bonuses, each followed by a space.
TAOZHUANG = b"50 20 5 5 5 5 5 5 0 5 "

for fname, data in (("property.bin", property_bin()), ("item.bin", item_bin()),
                    ("magic.bin", magic_bin()), ("taozhuang.bin", TAOZHUANG)):
    with open(os.path.join(HERE, fname), "wb") as f:
        f.write(data)
