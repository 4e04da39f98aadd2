#!/usr/bin/env python3
"""Builds the app's China city database from go_city.sql: res/raw/go_city.db (R.raw.go_city, copied by the
app to files/city/go_city.db) and res/raw/go_city_origin.db (R.raw.go_city_origin, the same original copy).

usage: python3 src/main/citydb/make_go_city.py
"""
import os, sqlite3

here = os.path.dirname(os.path.abspath(__file__))
raw = os.path.join(here, '..', 'res', 'raw')
sql = open(os.path.join(here, 'go_city.sql'), encoding='utf-8').read()
for name in ('go_city.db', 'go_city_origin.db'):
    out = os.path.join(raw, name)
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.executescript(sql)
    db.commit()
    db.execute('VACUUM')
    db.close()
    print(out, os.path.getsize(out), 'bytes')
