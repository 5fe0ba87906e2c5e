package com.ixvalix.stub;

/**
 * Stand-in for the ad SDK's API under /bc: answers from the state seeded from seed.json.
 */
class BcApi {

    BcApi(StubServer server) {
    }
}
