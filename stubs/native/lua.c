/*
 * Stand-in for the engine's script library (liblua.so), which FunteroMain loads first. The real
 * library is not rebuilt; this one is empty: the project declares no native method of its own.
 */
