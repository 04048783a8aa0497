package app.util;

/**
 * Another name callers use for AppState; its fields are AppState's.
 */
public class AppConfig extends AppState {
}
