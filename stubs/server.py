#!/usr/bin/env python3
"""Stand-in for the app's web server, which can't be had here (python3, standard library only).

It listens on the chat URL of src/main/res/xml/config.xml and serves the files of this folder
(instruction.htm, update.xml and the head/ images). getIconName.php?phoneNum=P answers with the
name of P's newest icon file (head/P_NAME.png gives NAME), or nothing when P has none.
Start it from the project folder: python3 stubs/server.py
"""
import glob
import os
import xml.etree.ElementTree as ET
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
CONFIG = os.path.join(HERE, "..", "src", "main", "res", "xml", "config.xml")


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=HERE, **kwargs)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/getIconName.php":
            return super().do_GET()
        phone = parse_qs(url.query).get("phoneNum", [""])[0]
        icons = glob.glob(os.path.join(HERE, "head", glob.escape(phone) + "_*.png")) if phone else []
        name = os.path.basename(max(icons, key=os.path.getmtime))[len(phone) + 1:-len(".png")] if icons else ""
        body = name.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    chat = urlsplit(ET.parse(CONFIG).getroot().findtext("chaturl"))
    ThreadingHTTPServer((chat.hostname, chat.port), Handler).serve_forever()
