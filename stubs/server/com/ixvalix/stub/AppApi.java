package com.ixvalix.stub;

/**
 * Stand-in for the app's API under /api: answers from the state seeded from seed.json.
 */
class AppApi {

    AppApi(StubServer server) {
    }
}
