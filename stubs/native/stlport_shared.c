/* Stand-in for libstlport_shared, the C++ runtime that libxlink needs on a phone: empty here. */
