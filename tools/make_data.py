#!/usr/bin/env python3
"""Makes the game's data files (blank placeholder art and the ten level maps):
src/main/resources/spr/res1.dat, res2.dat and map/map.dat.
Run from the project root: python3 tools/make_data.py

Sprite format (SpriteLoader): 2 unused bytes, mask byte, type byte 16,
short width, short height, byte colour count, short transparent index,
colour count x RGB, width x height colour indexes.
Map format (LevelMap): per level a width byte, a height byte, then the tiles.
"""
import os
import struct

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# name: (width, height, RGB); one flat colour a sprite, frames side by side
SPRITES = [
    [('intro_back.spr', 101, 50, (0x80, 0x80, 0x80)),
     ('intro_bg.spr', 101, 80, (0x00, 0x00, 0x60)),
     ('intro_char.spr', 30, 40, (0xff, 0x80, 0x00)),
     ('intro_logo.spr', 101, 20, (0xff, 0xff, 0x00)),
     ('splash_logo.spr', 101, 80, (0x00, 0x80, 0x80)),
     ('support.spr', 101, 80, (0x80, 0xff, 0x80)),
     ('life.spr', 10, 10, (0xff, 0x00, 0x00)),
     ('pause.spr', 32, 16, (0xff, 0xff, 0xff)),
     ('tiles.spr', 40, 56, None),
     ('tools.spr', 16, 16, (0x00, 0xff, 0xff))],
    [('leak.spr', 16 * 4, 16, (0x00, 0x00, 0x00)),
     ('pirat_walk.spr', 16 * 10, 16, (0xff, 0x00, 0xff)),
     ('monster_walk.spr', 16 * 10, 16, (0x00, 0xc0, 0x00)),
     ('hero.spr', 16 * 12, 16, (0xff, 0xff, 0xff)),
     ('bomb.spr', 16 * 6, 16, (0x40, 0x40, 0x40)),
     ('gameover.spr', 101, 80, (0x80, 0x00, 0x00)),
     ('game_complete.spr', 101, 80, (0xff, 0xc0, 0x00)),
     ('game_score_font.spr', 9 * 10, 11, (0xff, 0xff, 0x00)),
     ('hero_fall.spr', 24 * 4, 15, (0x80, 0xa0, 0xff)),
     ('hero_fall_star.spr', 8 * 4, 15, (0xff, 0xff, 0x80)),
     ('lev_complete.spr', 101, 80, (0x00, 0x80, 0x40))],
]

# Map values: tile n+1 draws value n; Hero and Enemy read value + 3
EMPTY, FLOOR, LADDER = 0, 25, 34      # read as 3, 28 (floor) and 37 (ladder)
SOLID = (28, 53, 36, 37, 8)
WIDTH, HEIGHT = 24, 20


def sprite(width, height, colour):
    if colour is None:
        # tiles: 8x8 frames, 5 a row; 0 transparent, FLOOR and LADDER coloured
        colours = [(0, 0, 0), (0xa0, 0x60, 0x20), (0xff, 0xe0, 0x40)]
        pixels = bytearray(width * height)
        for frame, index in ((FLOOR, 1), (LADDER, 2)):
            fx, fy = (frame % 5) * 8, (frame // 5) * 8
            for y in range(8):
                for x in range(8):
                    pixels[(fy + y) * width + fx + x] = index
        transparent = 0
    else:
        colours = [colour]
        pixels = bytearray(width * height)
        transparent = 0xff
    data = bytearray(b'\0\0\0\x10')
    data += struct.pack('>hhBh', width, height, len(colours), transparent)
    for rgb in colours:
        data += bytes(rgb)
    return data + pixels


# Per level: floors (row, first column, last column) and
# ladders (column, top floor row, bottom floor row)
LEVELS = [
    ([(10, 0, 23), (3, 10, 18), (14, 17, 23), (15, 0, 15)],
     [(14, 3, 10), (21, 10, 14), (4, 10, 15)]),
    ([(19, 0, 23), (15, 12, 23), (11, 0, 8), (8, 14, 23)],
     [(13, 15, 19), (22, 8, 15), (2, 11, 19)]),
    ([(13, 0, 10), (16, 0, 12), (10, 0, 16), (7, 6, 23), (4, 17, 23), (19, 12, 23)],
     [(9, 13, 16), (2, 10, 13), (14, 7, 10), (20, 4, 7), (22, 7, 19)]),
    ([(2, 0, 23), (5, 6, 14), (8, 0, 8), (13, 0, 8), (19, 0, 23)],
     [(10, 2, 5), (7, 5, 8), (2, 8, 13), (6, 13, 19)]),
    ([(2, 8, 20), (4, 0, 6), (13, 0, 23), (17, 18, 23), (19, 12, 23)],
     [(18, 2, 13), (3, 4, 13), (22, 13, 17), (19, 17, 19)]),
    ([(19, 0, 23), (15, 0, 8), (11, 14, 23), (8, 0, 10), (6, 14, 23), (2, 8, 17), (1, 19, 23)],
     [(4, 15, 19), (16, 11, 19), (2, 8, 15), (21, 6, 11), (15, 2, 6)]),
    ([(19, 0, 23), (3, 0, 23)],
     [(12, 3, 19)]),
    ([(13, 0, 12), (7, 6, 17), (19, 0, 20), (17, 18, 23)],
     [(8, 7, 13), (2, 13, 19), (19, 17, 19)]),
    ([(5, 4, 9), (7, 0, 4), (9, 12, 20), (3, 18, 23), (19, 0, 23)],
     [(4, 5, 7), (8, 5, 19), (13, 9, 19), (19, 3, 9)]),
    ([(19, 0, 23), (16, 3, 20), (13, 8, 15), (5, 8, 18), (4, 0, 4)],
     [(1, 4, 19), (10, 5, 13), (14, 13, 16), (20, 16, 19)]),
]


def level_map(floors, ladders):
    tiles = bytearray(WIDTH * HEIGHT)
    for row, first, last in floors:
        for col in range(first, last + 1):
            tiles[row * WIDTH + col] = FLOOR
    for col, top, bottom in ladders:
        assert tiles[top * WIDTH + col] == FLOOR and tiles[bottom * WIDTH + col] == FLOOR
        for row in range(top, bottom):
            assert row == top or tiles[row * WIDTH + col] == EMPTY, 'ladder crosses a floor'
            tiles[row * WIDTH + col] = LADDER
    return tiles


# Positions from the code (LevelMap, Hero, GameCanvas), feet y
DRONES = [[64, 120, 120, 80, -1, -1, -1, -1], [88, 152, 0, 88, 152, 64, -1, -1],
          [40, 128, 16, 80, 64, 56, -1, -1], [0, 104, 152, 152, 144, 16, 0, 16],
          [0, 32, 176, 104, 0, 104, 112, 16], [176, 88, 0, 120, 168, 8, 0, 64],
          [24, 152, 144, 152, 104, 24, 24, 24], [104, 56, 48, 104, 76, 56, 66, 152],
          [132, 72, 43, 152, 25, 152, 168, 152], [120, 40, 72, 152, 144, 156, 48, 128]]
TOOLS = [[117, 24, 30, 80, 153, 112], [7, 152, 7, 88, 175, 64], [170, 32, 170, 152, 104, 80],
         [34, 64, 7, 104, 144, 152], [7, 32, 130, 16, 150, 152], [170, 152, 120, 16, 172, 88],
         [7, 24, 7, 152, 75, 152], [60, 152, 172, 136, 110, 56], [164, 152, 172, 24, 2, 56],
         [2, 32, 112, 40, 144, 128]]
GOALS = [46, 64, 143, 52, 150, 40, 118, 138, 173, 124, 148, 36, 112, 11, 23, 138, 142, 138, 94, 92]
HERO_X = [0xA5, 0xA8, 0x03, 0x52, 0x72, 0x02, 0xAE, 0x04, 0x2C, 0x02]
HERO_Y = [0x50, 0x78, 0x68, 0x28, 0x68, 0x98, 0x98, 0x68, 0x28, 0x98]


def reachable(t, start):
    """Every hero position reachable by Hero's rules for walking and ladders."""
    seen, todo, standing = set(), [start], set()
    at = lambda col, row: t[col + row * WIDTH] + 3

    def visit(x, y, stand):
        if (x, y) not in standing and stand:
            standing.add((x, y))
            todo.append((x, y))
        seen.add((x, y))

    while todo:
        x, y = todo.pop()
        seen.add((x, y))
        if at((x + 3) >> 3, (y + 17) >> 3) in SOLID:
            visit(max(x - 2, 0), y, True)
        if at((x + 12) >> 3, (y + 17) >> 3) in SOLID:
            visit(min(x + 2, WIDTH * 8 - 16), y, True)
        col = (x + 8) >> 3
        climb = min((y + 16) >> 3, 18)
        if at(col, climb + 1) == 37:
            cy = y
            while True:
                cy += 2
                row = (cy + 16) >> 3
                t1, t2 = at(col, row), at(col, row - 1)
                visit(x, cy, False)
                if (t1 != 37 and t1 != 18 and climb != row and cy & 7 == 0) or (t1 == 37 and t2 == 18 and cy & 7 == 0):
                    visit(x, cy, True)
                    break
        climb = (y + 16) >> 3
        if at(col, climb - 2) == 37:
            cy = y
            while True:
                cy -= 2
                row = ((cy + 16) >> 3) + 1
                visit(x, cy, False)
                if at(col, row - 1) != 37 and climb != row and cy & 7 == 6:
                    visit(x, cy + 2, True)
                    break
    return seen, standing


def check(level, t):
    seen, standing = reachable(t, (HERO_X[level], HERO_Y[level] - 16))
    for i in range(3):
        tx, ty = TOOLS[level][2 * i], TOOLS[level][2 * i + 1] - 16
        assert any((tx - x) ** 2 + (ty - y) ** 2 < 13 * 13 for x, y in seen), (level + 1, 'tool', i)
    gx, gy = GOALS[2 * level] + 4, GOALS[2 * level + 1] + 16
    assert any((gx - x - 8) ** 2 + (gy - y - 8) ** 2 < 20 * 20 and y & 7 == 0 for x, y in standing), (level + 1, 'goal')
    for i in range(4):
        x, y = DRONES[level][2 * i], DRONES[level][2 * i + 1]
        if x >= 0:
            assert t[((x + 8) >> 3) + (y >> 3) * WIDTH] + 3 in SOLID, (level + 1, 'drone', i)


def main():
    for k, sprites in enumerate(SPRITES):
        with open(os.path.join(ROOT, 'spr', 'res%d.dat' % (k + 1)), 'wb') as f:
            for name, width, height, colour in sprites:
                f.write(sprite(width, height, colour))
    with open(os.path.join(ROOT, 'map', 'map.dat'), 'wb') as f:
        for level, (floors, ladders) in enumerate(LEVELS):
            t = level_map(floors, ladders)
            check(level, t)
            f.write(bytes([WIDTH, HEIGHT]) + t)


if __name__ == '__main__':
    main()
