/*
 * Stand-in for the maker's native networking library, server side
 * (libDmNetServer.so). The original cannot be obtained; this replacement was
 * written only from its Java callers (JNA interfaces in the game, gamedb and
 * pubdata JavaDmServer classes).
 *
 * Build (from the repo root):
 *   gcc -shared -fPIC -O2 -pthread -Wl,-Bsymbolic -o target/native/libDmNetServer.so stubs/c/DmNetServer.c
 *
 * Behaviour:
 *  - TCP listener on 127.0.0.1:<port> by default; env DMNET_BIND overrides the
 *    bind address (e.g. "0.0.0.0"). SO_REUSEADDR is set.
 *  - Framing: [uint32 LE length][payload]; the callback gets the payload.
 *  - Callback cb(type, index, serial, len, buf): 0 message, 1 connected,
 *    2 disconnected. buf is never NULL. All callbacks come from one
 *    dispatcher thread, in order per connection; no lock is held meanwhile.
 *  - serial is a per-slot generation number; Send with a stale serial fails.
 *  - Send writes synchronously (per-connection write mutex) before returning.
 *  - ServerShutdown closes everything without firing disconnect callbacks and
 *    drops events still queued.
 */
#define _GNU_SOURCE
#include "dmnet_common.h"

#define SRV_MAX_SLOTS 1024

typedef void (*srv_cb_t)(int type, int index, int serial, int len, const unsigned char *buf);

typedef struct srv_slot {
    pthread_mutex_t wmu; /* guards writes; state/serial/fd change under g_mu + wmu */
    int active;
    int serial;
    int fd;
} srv_slot;

typedef struct srv_reader_arg {
    int index;
    int serial;
    int fd;
    unsigned epoch; /* epoch at accept time; all events of the connection carry it */
} srv_reader_arg;

static srv_slot g_slots[SRV_MAX_SLOTS];
static pthread_once_t g_once = PTHREAD_ONCE_INIT;
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static int g_port;
static int g_listen_fd = -1;
static int g_stopping;
static int g_accept_running;
static pthread_t g_accept_thr;
static unsigned g_epoch;      /* bumped by ServerShutdown; read by the dispatcher */
static srv_cb_t g_cb;
static void srv_deliver(const dm_ev *ev);
static dm_queue g_q = DM_QUEUE_INIT;

static void srv_init_once(void)
{
    int i;
    for (i = 0; i < SRV_MAX_SLOTS; i++) {
        pthread_mutex_init(&g_slots[i].wmu, NULL);
        g_slots[i].active = 0;
        g_slots[i].serial = 0;
        g_slots[i].fd = -1;
    }
    g_q.deliver = srv_deliver;
}

static void srv_deliver(const dm_ev *ev)
{
    srv_cb_t cb;
    if (ev->epoch != __atomic_load_n(&g_epoch, __ATOMIC_ACQUIRE))
        return; /* queued before ServerShutdown: drop */
    cb = __atomic_load_n(&g_cb, __ATOMIC_ACQUIRE);
    if (!cb)
        return;
    cb(ev->type, ev->index, ev->serial, ev->len, ev->buf ? ev->buf : dm_empty_byte);
}

static void *srv_reader_main(void *p)
{
    srv_reader_arg a = *(srv_reader_arg *)p;
    srv_slot *s = &g_slots[a.index];
    free(p);

    for (;;) {
        unsigned char *buf = NULL;
        int len = 0;
        if (!dm_read_frame(a.fd, &buf, &len))
            break;
        dm_queue_push(&g_q, DM_EV_MESSAGE, a.index, a.serial, a.epoch, buf, len);
    }

    shutdown(a.fd, SHUT_RDWR); /* unblocks a writer stuck in Send */
    pthread_mutex_lock(&g_mu);
    if (s->active && s->serial == a.serial) {
        pthread_mutex_lock(&s->wmu);
        s->active = 0;
        s->fd = -1;
        pthread_mutex_unlock(&s->wmu);
        dm_queue_push(&g_q, DM_EV_DISCONNECT, a.index, a.serial, a.epoch, NULL, 0);
    }
    pthread_mutex_unlock(&g_mu);
    close(a.fd);
    return NULL;
}

/* Called with g_mu held. */
static void srv_take_connection(int fd)
{
    int i;
    srv_slot *s = NULL;
    srv_reader_arg *ra;

    for (i = 0; i < SRV_MAX_SLOTS; i++) {
        if (!g_slots[i].active) {
            s = &g_slots[i];
            break;
        }
    }
    if (!s) {
        fprintf(stderr, "dmnet server: no free slot, refusing connection\n");
        close(fd);
        return;
    }
    ra = (srv_reader_arg *)malloc(sizeof(*ra));
    if (!ra) {
        close(fd);
        return;
    }
    dm_tune_socket(fd);
    pthread_mutex_lock(&s->wmu);
    s->active = 1;
    s->serial++;
    if (s->serial <= 0)
        s->serial = 1;
    s->fd = fd;
    pthread_mutex_unlock(&s->wmu);

    ra->index = i;
    ra->serial = s->serial;
    ra->fd = fd;
    ra->epoch = g_epoch;
    /* CONNECT is queued before the reader exists, so it precedes every message. */
    dm_queue_push(&g_q, DM_EV_CONNECT, i, s->serial, g_epoch, NULL, 0);
    if (!dm_spawn_detached(srv_reader_main, ra)) {
        fprintf(stderr, "dmnet server: cannot start reader thread\n");
        free(ra);
        pthread_mutex_lock(&s->wmu);
        s->active = 0;
        s->fd = -1;
        pthread_mutex_unlock(&s->wmu);
        dm_queue_push(&g_q, DM_EV_DISCONNECT, i, s->serial, g_epoch, NULL, 0);
        close(fd);
    }
}

static void *srv_accept_main(void *p)
{
    int lfd = *(int *)p;
    free(p);
    for (;;) {
        int fd = accept4(lfd, NULL, NULL, SOCK_CLOEXEC);
        int stop;
        pthread_mutex_lock(&g_mu);
        stop = g_stopping;
        if (fd >= 0 && !stop)
            srv_take_connection(fd);
        pthread_mutex_unlock(&g_mu);
        if (stop) {
            if (fd >= 0)
                close(fd);
            break;
        }
        if (fd < 0) {
            if (errno == EINTR || errno == ECONNABORTED || errno == EPROTO)
                continue;
            if (errno == EMFILE || errno == ENFILE || errno == ENOBUFS || errno == ENOMEM) {
                dm_sleep_ms(100);
                continue;
            }
            fprintf(stderr, "dmnet server: accept failed: %s\n", strerror(errno));
            dm_sleep_ms(100);
        }
    }
    close(lfd);
    return NULL;
}

static int srv_open_listener(int port)
{
    const char *bind_addr = getenv("DMNET_BIND");
    struct addrinfo hints, *res = NULL, *ai;
    char portstr[16];
    int fd = -1, rc;

    if (!bind_addr || !*bind_addr)
        bind_addr = "127.0.0.1";
    if (strcmp(bind_addr, "*") == 0)
        bind_addr = "0.0.0.0";
    snprintf(portstr, sizeof(portstr), "%d", port);
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    hints.ai_flags = AI_PASSIVE;
    rc = getaddrinfo(bind_addr, portstr, &hints, &res);
    if (rc != 0) {
        fprintf(stderr, "dmnet server: cannot resolve bind address %s: %s\n", bind_addr,
                gai_strerror(rc));
        return -1;
    }
    for (ai = res; ai; ai = ai->ai_next) {
        int one = 1;
        fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
        if (fd < 0)
            continue;
        setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
        if (bind(fd, ai->ai_addr, ai->ai_addrlen) == 0 && listen(fd, SOMAXCONN) == 0)
            break;
        fprintf(stderr, "dmnet server: cannot listen on %s:%d: %s\n", bind_addr, port,
                strerror(errno));
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/* ------------------------------------------------------------------------ */
/* Exported API                                                              */
/* ------------------------------------------------------------------------ */

int Init(int port, int n)
{
    (void)n; /* max-connections hint; slots are allocated from a fixed table */
    pthread_once(&g_once, srv_init_once);
    pthread_mutex_lock(&g_mu);
    g_port = port;
    pthread_mutex_unlock(&g_mu);
    return 1;
}

void SetConfig(int a, int b, int c, int d, int e, int f, int g, int h)
{
    /* Buffer sizes and limits from the callers are deliberately ignored. */
    (void)a; (void)b; (void)c; (void)d; (void)e; (void)f; (void)g; (void)h;
}

void SetFunc(srv_cb_t cb)
{
    __atomic_store_n(&g_cb, cb, __ATOMIC_RELEASE);
}

int ServerStart(void)
{
    int fd;
    int *arg;

    pthread_once(&g_once, srv_init_once);
    dm_queue_start(&g_q);

    pthread_mutex_lock(&g_mu);
    if (g_accept_running) {
        pthread_mutex_unlock(&g_mu);
        return 1;
    }
    fd = srv_open_listener(g_port);
    if (fd < 0) {
        pthread_mutex_unlock(&g_mu);
        return 0;
    }
    arg = (int *)malloc(sizeof(int));
    if (!arg) {
        close(fd);
        pthread_mutex_unlock(&g_mu);
        return 0;
    }
    *arg = fd;
    g_stopping = 0;
    g_listen_fd = fd;
    if (pthread_create(&g_accept_thr, NULL, srv_accept_main, arg) != 0) {
        fprintf(stderr, "dmnet server: cannot start accept thread\n");
        free(arg);
        close(fd);
        g_listen_fd = -1;
        pthread_mutex_unlock(&g_mu);
        return 0;
    }
    g_accept_running = 1;
    pthread_mutex_unlock(&g_mu);
    return 1;
}

int Send(int index, int serial, const unsigned char *data, int len)
{
    srv_slot *s;
    int ok = 0;

    if (index < 0 || index >= SRV_MAX_SLOTS || len < 0 || (len > 0 && !data))
        return 0;
    pthread_once(&g_once, srv_init_once);
    s = &g_slots[index];
    pthread_mutex_lock(&s->wmu);
    if (s->active && s->serial == serial && s->fd >= 0) {
        ok = dm_send_frame(s->fd, data, len);
        if (!ok)
            shutdown(s->fd, SHUT_RDWR); /* reader notices and reports the disconnect */
    }
    pthread_mutex_unlock(&s->wmu);
    return ok;
}

void ServerShutdown(void)
{
    int i, join = 0;
    pthread_t thr;

    pthread_once(&g_once, srv_init_once);
    pthread_mutex_lock(&g_mu);
    __atomic_add_fetch(&g_epoch, 1, __ATOMIC_ACQ_REL); /* drop queued events */
    g_stopping = 1;
    if (g_accept_running) {
        shutdown(g_listen_fd, SHUT_RDWR); /* wakes accept(); the accept thread closes it */
        g_accept_running = 0;
        g_listen_fd = -1;
        thr = g_accept_thr;
        join = 1;
    }
    for (i = 0; i < SRV_MAX_SLOTS; i++) {
        srv_slot *s = &g_slots[i];
        if (!s->active)
            continue;
        shutdown(s->fd, SHUT_RDWR); /* reader thread closes the descriptor silently */
        pthread_mutex_lock(&s->wmu);
        s->active = 0;
        s->fd = -1;
        pthread_mutex_unlock(&s->wmu);
    }
    pthread_mutex_unlock(&g_mu);
    if (join)
        pthread_join(thr, NULL);
}

void LogicThread(int *ndx, unsigned char *result)
{
    /* Never called by the Java side. */
    (void)ndx;
    (void)result;
}
