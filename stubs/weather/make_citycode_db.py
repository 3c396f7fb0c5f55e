# Makes src/main/assets/citycode.db, the city-code database that util/CityCodeDBHelper copies and
# model/WeatherManage queries ("select code_long from city where title = ?"): a few cities.
# Run from the repository root: python3 stubs/weather/make_citycode_db.py
import os
import sqlite3

PATH = 'src/main/assets/citycode.db'
ROWS = [('北京', '101010100'), ('海淀', '101010200'), ('朝阳', '101010300'), ('上海', '101020100'),
        ('南京', '101190101'), ('杭州', '101210101'), ('武汉', '101200101'), ('广州', '101280101'),
        ('深圳', '101280601'), ('成都', '101270101')]

if os.path.exists(PATH):
    os.remove(PATH)
db = sqlite3.connect(PATH)
db.execute('CREATE TABLE android_metadata (locale TEXT)')
db.execute("INSERT INTO android_metadata VALUES ('zh_CN')")
db.execute('CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, code_long TEXT NOT NULL)')
db.executemany('INSERT INTO city (title, code_long) VALUES (?, ?)', ROWS)
db.commit()
db.execute('VACUUM')
db.close()
