// Stand-in for the hybrid-app runtime's error interface: what a module hands to a fail callback.
package io.dcloud.uniapp

interface IUniError {
    var errCode: Number
}
