/*
 * Stand-in for the maker's native networking library, client side
 * (libDmNetClient.so). The original cannot be obtained; this replacement was
 * written only from its Java callers (JavaDmClient / ConnectThread).
 *
 * Build (from the repo root):
 *   gcc -shared -fPIC -O2 -pthread -Wl,-Bsymbolic -o target/native/libDmNetClient.so stubs/c/DmNetClient.c
 *
 * Behaviour:
 *  - Slots 0..255 (the count given to Init is only a hint).
 *  - Framing: [uint32 LE length][payload]; the callback gets the payload.
 *  - Callback cb(index, type, len, buf): 0 message, 1 connected,
 *    2 disconnected; index is the slot number, buf is never NULL. All
 *    callbacks come from one dispatcher thread, in order per connection; no
 *    lock is held meanwhile, so SendData may be called from inside them.
 *  - ClientStart tries once; on failure it returns 0 and retries in the
 *    background about once a second until connected. ClientConnect tries
 *    once (1 if already connected) and never starts a background retry.
 *    After a remote disconnect nothing reconnects automatically.
 *  - SendData writes synchronously (per-connection write mutex).
 *  - ClientEnd closes the slot without firing callbacks.
 *  - Each connection attempt times out after 3 s.
 */
#define _GNU_SOURCE
#include "dmnet_common.h"

#define CLI_MAX_SLOTS 256
#define CLI_RETRY_MS 1000

typedef void (*cli_cb_t)(int index, int type, int len, const unsigned char *buf);

typedef struct cli_slot {
    pthread_mutex_t cmu; /* serialises connection attempts (order: cmu -> mu -> wmu) */
    pthread_mutex_t mu;  /* guards the fields below */
    pthread_mutex_t wmu; /* guards writes; fd changes under mu + wmu */
    int fd;
    int connected;
    int gen;             /* generation of the current/last connection */
    int ended_gen;       /* events with gen <= ended_gen are dropped (ClientEnd) */
    int retry_on;        /* background retry wanted (set by a failed ClientStart) */
    int retry_thread;    /* a retry thread is alive */
    char host[256];
    int port;
} cli_slot;

typedef struct cli_reader_arg {
    int index;
    int gen;
    int fd;
} cli_reader_arg;

static cli_slot g_slots[CLI_MAX_SLOTS];
static pthread_once_t g_once = PTHREAD_ONCE_INIT;
static cli_cb_t g_cb;
static void cli_deliver(const dm_ev *ev);
static dm_queue g_q = DM_QUEUE_INIT;

static void cli_init_once(void)
{
    int i;
    for (i = 0; i < CLI_MAX_SLOTS; i++) {
        cli_slot *s = &g_slots[i];
        pthread_mutex_init(&s->cmu, NULL);
        pthread_mutex_init(&s->mu, NULL);
        pthread_mutex_init(&s->wmu, NULL);
        s->fd = -1;
        s->connected = 0;
        s->gen = 0;
        s->ended_gen = 0;
        s->retry_on = 0;
        s->retry_thread = 0;
        s->host[0] = '\0';
        s->port = 0;
    }
    g_q.deliver = cli_deliver;
}

static void cli_deliver(const dm_ev *ev)
{
    cli_cb_t cb;
    cli_slot *s = &g_slots[ev->index];
    if (ev->serial <= __atomic_load_n(&s->ended_gen, __ATOMIC_ACQUIRE))
        return; /* connection was ended by ClientEnd: stay silent */
    cb = __atomic_load_n(&g_cb, __ATOMIC_ACQUIRE);
    if (!cb)
        return;
    cb(ev->index, ev->type, ev->len, ev->buf ? ev->buf : dm_empty_byte);
}

#define CLI_CONNECT_TIMEOUT_MS 3000

/* One connection attempt with a timeout. Returns a blocking fd or -1. */
static int cli_connect_once(const char *host, int port)
{
    struct addrinfo hints, *res = NULL, *ai;
    char portstr[16];
    int fd = -1;
    int timeout = CLI_CONNECT_TIMEOUT_MS;

    if (!host || !*host)
        return -1;
    snprintf(portstr, sizeof(portstr), "%d", port);
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, portstr, &hints, &res) != 0)
        return -1;
    for (ai = res; ai; ai = ai->ai_next) {
        int flags, rc;
        fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
        if (fd < 0)
            continue;
        flags = fcntl(fd, F_GETFL, 0);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (rc != 0 && errno == EINPROGRESS) {
            struct pollfd pfd;
            int err = 0;
            socklen_t elen = sizeof(err);
            pfd.fd = fd;
            pfd.events = POLLOUT;
            pfd.revents = 0;
            do {
                rc = poll(&pfd, 1, timeout);
            } while (rc < 0 && errno == EINTR);
            if (rc == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &elen) == 0 && err == 0)
                rc = 0;
            else
                rc = -1;
        }
        if (rc == 0) {
            fcntl(fd, F_SETFL, flags & ~O_NONBLOCK);
            dm_tune_socket(fd);
            break;
        }
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static void *cli_reader_main(void *p)
{
    cli_reader_arg a = *(cli_reader_arg *)p;
    cli_slot *s = &g_slots[a.index];
    free(p);

    for (;;) {
        unsigned char *buf = NULL;
        int len = 0;
        if (!dm_read_frame(a.fd, &buf, &len))
            break;
        dm_queue_push(&g_q, DM_EV_MESSAGE, a.index, a.gen, 0, buf, len);
    }

    shutdown(a.fd, SHUT_RDWR); /* unblocks a writer stuck in SendData */
    pthread_mutex_lock(&s->mu);
    if (s->connected && s->gen == a.gen) {
        pthread_mutex_lock(&s->wmu);
        s->fd = -1;
        pthread_mutex_unlock(&s->wmu);
        s->connected = 0;
        dm_queue_push(&g_q, DM_EV_DISCONNECT, a.index, a.gen, 0, NULL, 0);
    }
    pthread_mutex_unlock(&s->mu);
    close(a.fd);
    return NULL;
}

/* Installs a fresh connection on a slot. Called with s->mu held and the slot not connected. */
static void cli_install_locked(int index, int fd)
{
    cli_slot *s = &g_slots[index];
    cli_reader_arg *ra = (cli_reader_arg *)malloc(sizeof(*ra));
    if (!ra) {
        close(fd);
        return;
    }
    pthread_mutex_lock(&s->wmu);
    s->fd = fd;
    pthread_mutex_unlock(&s->wmu);
    s->connected = 1;
    s->gen++;
    s->retry_on = 0;
    ra->index = index;
    ra->gen = s->gen;
    ra->fd = fd;
    /* CONNECT is queued before the reader exists, so it precedes every message. */
    dm_queue_push(&g_q, DM_EV_CONNECT, index, s->gen, 0, NULL, 0);
    if (!dm_spawn_detached(cli_reader_main, ra)) {
        fprintf(stderr, "dmnet client: cannot start reader thread\n");
        free(ra);
        pthread_mutex_lock(&s->wmu);
        s->fd = -1;
        pthread_mutex_unlock(&s->wmu);
        s->connected = 0;
        dm_queue_push(&g_q, DM_EV_DISCONNECT, index, s->gen, 0, NULL, 0);
        close(fd);
    }
}

static void *cli_retry_main(void *p)
{
    int index = (int)(intptr_t)p;
    cli_slot *s = &g_slots[index];
    char host[256];
    int port;

    for (;;) {
        int fd;
        dm_sleep_ms(CLI_RETRY_MS);
        pthread_mutex_lock(&s->cmu);
        pthread_mutex_lock(&s->mu);
        if (!s->retry_on || s->connected) {
            s->retry_on = 0;
            s->retry_thread = 0;
            pthread_mutex_unlock(&s->mu);
            pthread_mutex_unlock(&s->cmu);
            return NULL;
        }
        memcpy(host, s->host, sizeof(host));
        port = s->port;
        pthread_mutex_unlock(&s->mu);

        fd = cli_connect_once(host, port);

        pthread_mutex_lock(&s->mu);
        if (fd >= 0) {
            if (s->retry_on && !s->connected)
                cli_install_locked(index, fd);
            else
                close(fd);
            s->retry_on = 0;
            s->retry_thread = 0;
            pthread_mutex_unlock(&s->mu);
            pthread_mutex_unlock(&s->cmu);
            return NULL;
        }
        pthread_mutex_unlock(&s->mu);
        pthread_mutex_unlock(&s->cmu);
    }
}

static int cli_valid(int ndx)
{
    return ndx >= 0 && ndx < CLI_MAX_SLOTS;
}

/* Shared body of ClientStart / ClientConnect. */
static int cli_start(int ndx, const char *ip, int port, int retry)
{
    cli_slot *s;
    int fd, ok = 0;

    if (!cli_valid(ndx) || !ip)
        return 0;
    pthread_once(&g_once, cli_init_once);
    dm_queue_start(&g_q);
    s = &g_slots[ndx];

    pthread_mutex_lock(&s->cmu);
    pthread_mutex_lock(&s->mu);
    if (retry) {
        snprintf(s->host, sizeof(s->host), "%s", ip);
        s->port = port;
    }
    if (s->connected) {
        pthread_mutex_unlock(&s->mu);
        pthread_mutex_unlock(&s->cmu);
        return 1;
    }
    pthread_mutex_unlock(&s->mu);

    fd = cli_connect_once(ip, port);

    pthread_mutex_lock(&s->mu);
    if (fd >= 0) {
        cli_install_locked(ndx, fd);
        ok = s->connected;
    } else if (retry) {
        s->retry_on = 1;
        if (!s->retry_thread) {
            if (dm_spawn_detached(cli_retry_main, (void *)(intptr_t)ndx))
                s->retry_thread = 1;
            else
                fprintf(stderr, "dmnet client: cannot start retry thread\n");
        }
    }
    pthread_mutex_unlock(&s->mu);
    pthread_mutex_unlock(&s->cmu);
    return ok;
}

/* ------------------------------------------------------------------------ */
/* Exported API                                                              */
/* ------------------------------------------------------------------------ */

void Init(int count, cli_cb_t cb)
{
    (void)count; /* slots come from a fixed table of CLI_MAX_SLOTS */
    pthread_once(&g_once, cli_init_once);
    __atomic_store_n(&g_cb, cb, __ATOMIC_RELEASE);
    dm_queue_start(&g_q);
}

void SetConfig(int ndx, int a, int b, int c, int d, int e, int f, int g)
{
    /* Buffer sizes and limits from the callers are deliberately ignored. */
    (void)ndx; (void)a; (void)b; (void)c; (void)d; (void)e; (void)f; (void)g;
}

int ClientStart(int ndx, const char *ip, int port)
{
    return cli_start(ndx, ip, port, 1);
}

int ClientConnect(int ndx, const char *ip, int port)
{
    return cli_start(ndx, ip, port, 0);
}

int SendData(int ndx, const unsigned char *data, int len)
{
    cli_slot *s;
    int ok = 0;

    if (!cli_valid(ndx) || len < 0 || (len > 0 && !data))
        return 0;
    pthread_once(&g_once, cli_init_once);
    s = &g_slots[ndx];
    pthread_mutex_lock(&s->wmu);
    if (s->fd >= 0) {
        ok = dm_send_frame(s->fd, data, len);
        if (!ok)
            shutdown(s->fd, SHUT_RDWR); /* reader notices and reports the disconnect */
    }
    pthread_mutex_unlock(&s->wmu);
    return ok;
}

void ClientEnd(int ndx)
{
    cli_slot *s;

    if (!cli_valid(ndx))
        return;
    pthread_once(&g_once, cli_init_once);
    s = &g_slots[ndx];
    pthread_mutex_lock(&s->mu);
    s->retry_on = 0;
    if (s->connected) {
        shutdown(s->fd, SHUT_RDWR); /* reader thread closes the descriptor silently */
        pthread_mutex_lock(&s->wmu);
        s->fd = -1;
        pthread_mutex_unlock(&s->wmu);
        s->connected = 0;
    }
    __atomic_store_n(&s->ended_gen, s->gen, __ATOMIC_RELEASE);
    pthread_mutex_unlock(&s->mu);
}
