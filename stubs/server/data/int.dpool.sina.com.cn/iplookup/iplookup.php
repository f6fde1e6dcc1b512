{"ret":1,"start":-1,"end":-1,"country":"中国","province":"北京","city":"北京","district":"","isp":"","type":"","desc":""}
