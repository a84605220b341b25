package com.alridor.DangdutTarlingCirebonan;

/**
 * Life cycle of a playlist store or expander; the managers cancel them from the main thread.
 */
enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
