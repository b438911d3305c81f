package model;

/** The request a SuspendBlock is handed. It carries nothing of its own. */
public final class ModelRequest {
}
