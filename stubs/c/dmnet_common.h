/*
 * Shared helpers for the stand-ins of the maker's native networking libraries
 * (libDmNetServer.so / libDmNetClient.so), written from their Java callers.
 *
 * Everything here is `static`, so each library gets its own private copy and
 * nothing but the documented entry points is exported.
 *
 * Wire framing on TCP: [uint32 little-endian length n][n bytes of payload].
 */
#ifndef DMNET_COMMON_H
#define DMNET_COMMON_H

#ifndef _GNU_SOURCE
#define _GNU_SOURCE
#endif

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <sys/uio.h>
#include <time.h>
#include <unistd.h>

/* Sanity limit for one frame; anything larger is treated as a broken stream. */
#define DM_MAX_FRAME (256u * 1024u * 1024u)

#define DM_EV_MESSAGE 0
#define DM_EV_CONNECT 1
#define DM_EV_DISCONNECT 2

/* Never hand a NULL pointer to Java: connect/disconnect get this with len 0. */
static unsigned char dm_empty_byte[1];

/* ------------------------------------------------------------------------ */
/* Event queue + single dispatcher thread                                     */
/* ------------------------------------------------------------------------ */

typedef struct dm_ev {
    struct dm_ev *next;
    int type;
    int index;
    int serial;        /* server: slot serial; client: connection generation */
    unsigned epoch;    /* server: shutdown epoch at the time of the event */
    int len;
    unsigned char *buf; /* owned by the event (may be NULL when len == 0) */
} dm_ev;

typedef struct dm_queue {
    pthread_mutex_t mu;
    pthread_cond_t cv;
    dm_ev *head;
    dm_ev *tail;
    int started;
    void (*deliver)(const dm_ev *ev); /* called WITHOUT any lock held */
} dm_queue;

#define DM_QUEUE_INIT { PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, NULL, NULL, 0, NULL }

/* Takes ownership of buf. Returns 0 only on allocation failure. */
static inline int dm_queue_push(dm_queue *q, int type, int index, int serial,
                                unsigned epoch, unsigned char *buf, int len)
{
    dm_ev *ev = (dm_ev *)malloc(sizeof(*ev));
    if (!ev) {
        free(buf);
        return 0;
    }
    ev->next = NULL;
    ev->type = type;
    ev->index = index;
    ev->serial = serial;
    ev->epoch = epoch;
    ev->len = len;
    ev->buf = buf;
    pthread_mutex_lock(&q->mu);
    if (q->tail)
        q->tail->next = ev;
    else
        q->head = ev;
    q->tail = ev;
    pthread_cond_signal(&q->cv);
    pthread_mutex_unlock(&q->mu);
    return 1;
}

static inline void *dm_dispatcher_main(void *arg)
{
    dm_queue *q = (dm_queue *)arg;
    for (;;) {
        dm_ev *ev;
        pthread_mutex_lock(&q->mu);
        while (!q->head)
            pthread_cond_wait(&q->cv, &q->mu);
        ev = q->head;
        q->head = ev->next;
        if (!q->head)
            q->tail = NULL;
        pthread_mutex_unlock(&q->mu);

        q->deliver(ev);
        free(ev->buf);
        free(ev);
    }
    return NULL;
}

static inline int dm_spawn_detached(void *(*fn)(void *), void *arg)
{
    pthread_attr_t attr;
    pthread_t t;
    int rc;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    rc = pthread_create(&t, &attr, fn, arg);
    pthread_attr_destroy(&attr);
    return rc == 0;
}

/* Starts the dispatcher once; safe to call repeatedly. */
static inline void dm_queue_start(dm_queue *q)
{
    pthread_mutex_lock(&q->mu);
    if (!q->started) {
        if (dm_spawn_detached(dm_dispatcher_main, q))
            q->started = 1;
        else
            fprintf(stderr, "dmnet: cannot start dispatcher thread\n");
    }
    pthread_mutex_unlock(&q->mu);
}

/* ------------------------------------------------------------------------ */
/* Socket I/O                                                                */
/* ------------------------------------------------------------------------ */

static inline void dm_tune_socket(int fd)
{
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
    setsockopt(fd, SOL_SOCKET, SO_KEEPALIVE, &one, sizeof(one));
}

/* Writes one whole frame synchronously. Returns 1 on success, 0 on error. */
static inline int dm_send_frame(int fd, const unsigned char *data, int len)
{
    unsigned char hdr[4];
    struct iovec iov[2];
    struct msghdr mh;
    int iovcnt = (len > 0) ? 2 : 1;
    uint32_t n = (uint32_t)len;

    hdr[0] = (unsigned char)(n & 0xff);
    hdr[1] = (unsigned char)((n >> 8) & 0xff);
    hdr[2] = (unsigned char)((n >> 16) & 0xff);
    hdr[3] = (unsigned char)((n >> 24) & 0xff);
    iov[0].iov_base = hdr;
    iov[0].iov_len = 4;
    iov[1].iov_base = (void *)data;
    iov[1].iov_len = (size_t)(len > 0 ? len : 0);

    struct iovec *cur = iov;
    while (iovcnt > 0) {
        ssize_t w;
        memset(&mh, 0, sizeof(mh));
        mh.msg_iov = cur;
        mh.msg_iovlen = (size_t)iovcnt;
        w = sendmsg(fd, &mh, MSG_NOSIGNAL);
        if (w < 0) {
            if (errno == EINTR)
                continue;
            return 0;
        }
        while (iovcnt > 0 && (size_t)w >= cur->iov_len) {
            w -= (ssize_t)cur->iov_len;
            cur++;
            iovcnt--;
        }
        if (iovcnt > 0 && w > 0) {
            cur->iov_base = (char *)cur->iov_base + w;
            cur->iov_len -= (size_t)w;
        }
    }
    return 1;
}

/* Reads exactly n bytes. Returns 1 on success, 0 on EOF/error. */
static inline int dm_read_full(int fd, unsigned char *p, size_t n)
{
    while (n > 0) {
        ssize_t r = recv(fd, p, n, 0);
        if (r < 0) {
            if (errno == EINTR)
                continue;
            return 0;
        }
        if (r == 0)
            return 0;
        p += r;
        n -= (size_t)r;
    }
    return 1;
}

/* Reads one frame. On success returns 1 and a malloc'd *out (NULL if len 0). */
static inline int dm_read_frame(int fd, unsigned char **out, int *out_len)
{
    unsigned char hdr[4];
    uint32_t n;
    unsigned char *buf = NULL;

    if (!dm_read_full(fd, hdr, 4))
        return 0;
    n = (uint32_t)hdr[0] | ((uint32_t)hdr[1] << 8) | ((uint32_t)hdr[2] << 16) |
        ((uint32_t)hdr[3] << 24);
    if (n > DM_MAX_FRAME) {
        fprintf(stderr, "dmnet: frame of %u bytes exceeds limit, dropping connection\n", n);
        return 0;
    }
    if (n > 0) {
        buf = (unsigned char *)malloc(n);
        if (!buf) {
            fprintf(stderr, "dmnet: out of memory for a %u-byte frame\n", n);
            return 0;
        }
        if (!dm_read_full(fd, buf, n)) {
            free(buf);
            return 0;
        }
    }
    *out = buf;
    *out_len = (int)n;
    return 1;
}

static inline void dm_sleep_ms(int ms)
{
    struct timespec ts;
    ts.tv_sec = ms / 1000;
    ts.tv_nsec = (long)(ms % 1000) * 1000000L;
    while (nanosleep(&ts, &ts) != 0 && errno == EINTR) {
    }
}

#endif /* DMNET_COMMON_H */
