package com.ralveren.modsminecraft.model

//One tab per type
enum class ResourceType { MAP, MOD, SKIN, TEXTURE }
