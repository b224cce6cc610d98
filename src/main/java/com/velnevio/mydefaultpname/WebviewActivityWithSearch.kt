package com.velnevio.mydefaultpname

class WebviewActivityWithSearch : WebviewActivity()
