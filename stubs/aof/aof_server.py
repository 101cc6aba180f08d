#!/usr/bin/env python3
"""Stand-in for the AOF recorder, the outside program that ALROLIA's AOF mode talks to.

This is NOT the AOF recorder: it only speaks its side of the small protocol of alrolia.AofClient
so that AOF mode (Alrolia.isAofMode() and the AOF calls of the Recorder) can run.

It listens on localhost:6002. To each client it sends
    plain_name=<name of the AOF document>
    document_path=<folder of the AOF document, ending with a separator>
    record_time=<its record clock in ms since it was started>
and an empty line, then prints every line the client sends (Alrolia.notifyAofOfAlroliaPlugin
sends "jea_file=<file>" after each saved recording). The Recorder then appends its lines to
<document_path><plain_name>_alrolia.ini.

Usage: python3 stubs/aof/aof_server.py [document_folder [plain_name]]
(defaults: the current folder and "aofdoc"); stop it with Ctrl-C.
"""
import os
import socketserver
import sys
import time

START = time.time()
FOLDER = os.path.join(os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "."), "")
NAME = sys.argv[2] if len(sys.argv) > 2 else "aofdoc"


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        now = int((time.time() - START) * 1000)
        greeting = "plain_name=%s\ndocument_path=%s\nrecord_time=%d\n\n" % (NAME, FOLDER, now)
        self.wfile.write(greeting.encode("utf-8"))
        self.wfile.flush()
        print("AOF stub: client %s connected at record time %d ms" % (self.client_address[0], now),
              flush=True)
        for line in self.rfile:
            print("AOF stub: received " + line.decode("utf-8", "replace").rstrip(), flush=True)
        print("AOF stub: client closed", flush=True)


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


if __name__ == "__main__":
    with Server(("127.0.0.1", 6002), Handler) as server:
        print("AOF stub: listening on localhost:6002, document %s%s" % (FOLDER, NAME), flush=True)
        try:
            server.serve_forever()
        except KeyboardInterrupt:
            pass
