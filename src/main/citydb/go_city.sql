-- The China city database the app ships as res/raw/go_city (and res/raw/go_city_origin, the same
-- original copy). The app copies it to files/city/go_city.db on first use; AddChinaCityActivity,
-- StatusBarService and WeatherApp read and update the table city. Build with: python3 make_go_city.py
--
-- _id: row id; rows up to 5000 are cities, higher ids districts/counties (AddChinaCityActivity's search
-- labels them so); the update from /weather/j-loch.php inserts the rows whose _id is not here yet.
-- root: province; parent: the city the row belongs to (the hot city grid lists "parent like <name>%");
-- name, pinyin: searched by prefix; x, y: longitude, latitude; posID: the code /weather/j-tq_cn.php
-- takes as w= (the same codes as stubs/server/data.txt's "cn" rows); url: 1.
CREATE TABLE city (_id INTEGER PRIMARY KEY, root TEXT, parent TEXT, name TEXT, pinyin TEXT, phone_code TEXT,
    area_code TEXT, x TEXT, y TEXT, posID TEXT, url TEXT);

-- the rows of the weather server stand-in's city DB version 1.0 and 1.1 (stubs/server/data.txt)
INSERT INTO city VALUES (1, '北京', '北京', '北京', 'Beijing', '010', '100000', '116.391', '39.904', '101010100', '1');
INSERT INTO city VALUES (2, '北京', '北京', '海淀', 'Haidian', '010', '100080', '116.298', '39.959', '101010200', '1');
INSERT INTO city VALUES (3, '上海', '上海', '上海', 'Shanghai', '021', '200000', '121.473', '31.230', '101020100', '1');
INSERT INTO city VALUES (4, '广东', '广州', '广州', 'Guangzhou', '020', '510000', '113.264', '23.129', '101280101', '1');
INSERT INTO city VALUES (5, '广东', '深圳', '深圳', 'Shenzhen', '0755', '518000', '114.057', '22.543', '101280601', '1');
INSERT INTO city VALUES (5101, '四川', '成都', '成都', 'Chengdu', '028', '610000', '104.066', '30.573', '101270101', '1');
INSERT INTO city VALUES (5102, '四川', '成都', '都江堰', 'Dujiangyan', '028', '611830', '103.627', '30.988', '101270111', '1');

-- the other cities of the Chinese popular city list (res/values-zh-rCN/arrays.xml hot_location)
INSERT INTO city VALUES (6, '天津', '天津', '天津', 'Tianjin', '022', '300000', '117.190', '39.125', '101030100', '1');
INSERT INTO city VALUES (7, '重庆', '重庆', '重庆', 'Chongqing', '023', '400000', '106.551', '29.563', '101040100', '1');
INSERT INTO city VALUES (8, '浙江', '杭州', '杭州', 'Hangzhou', '0571', '310000', '120.155', '30.274', '101210101', '1');
INSERT INTO city VALUES (9, '江苏', '南京', '南京', 'Nanjing', '025', '210000', '118.797', '32.060', '101190101', '1');
INSERT INTO city VALUES (10, '湖北', '武汉', '武汉', 'Wuhan', '027', '430000', '114.305', '30.593', '101200101', '1');
INSERT INTO city VALUES (11, '陕西', '西安', '西安', 'Xian', '029', '710000', '108.940', '34.341', '101110101', '1');
INSERT INTO city VALUES (12, '辽宁', '沈阳', '沈阳', 'Shenyang', '024', '110000', '123.431', '41.805', '101070101', '1');
INSERT INTO city VALUES (13, '黑龙江', '哈尔滨', '哈尔滨', 'Haerbin', '0451', '150000', '126.642', '45.757', '101050101', '1');
INSERT INTO city VALUES (14, '湖南', '长沙', '长沙', 'Changsha', '0731', '410000', '112.939', '28.228', '101250101', '1');
INSERT INTO city VALUES (15, '山东', '青岛', '青岛', 'Qingdao', '0532', '266000', '120.383', '36.067', '101120201', '1');
INSERT INTO city VALUES (16, '福建', '厦门', '厦门', 'Xiamen', '0592', '361000', '118.089', '24.480', '101230201', '1');
